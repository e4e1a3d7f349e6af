/*
 * Sink for notices that a feature, named by a string, was used.
 */
package com.nortedor.shared;

public interface IFeatureUseManager {
    public void notify(String featureName);
}
