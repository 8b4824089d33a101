/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.zennorex.active.shield.process;

public class RescheduleTasks
{
}
