package com.zennorex.active.shield.engine.handlers.Collector;

import com.zennorex.active.shield.engine.threat.Threat;

import java.util.ArrayList;

/**
 * A set of checks of one category, run on demand. Each collector returns the threats of its own
 * Threat subclass.
 */
public interface Collector {
    ArrayList<? extends Threat> collectThreats();
}
