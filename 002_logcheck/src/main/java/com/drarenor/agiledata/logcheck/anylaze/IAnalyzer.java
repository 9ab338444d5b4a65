package com.drarenor.agiledata.logcheck.anylaze;

import com.drarenor.agiledata.logcheck.model.AdeRequest;

/**
 * Turns a request into the data pull requests of its scene.
 */
public interface IAnalyzer {

    Object getSmartDataRequest(AdeRequest data, String analyzeType);
}
