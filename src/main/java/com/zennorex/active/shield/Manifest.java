/*
 * Declares one custom permission name as a constant in a nested class.
 */
package com.zennorex.active.shield;

public final class Manifest {
    
    
    public static final class permission {
        
        
        public static final String CONFIG_PERMISSION = "com.mobileiron.CONFIG_PERMISSION";
    }
   
}
