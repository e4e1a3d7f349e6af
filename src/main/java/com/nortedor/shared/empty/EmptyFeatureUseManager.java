/*
 * No-op IFeatureUseManager whose notify ignores every feature name.
 */
package com.nortedor.shared.empty;

import com.nortedor.shared.IFeatureUseManager;

public class EmptyFeatureUseManager implements IFeatureUseManager {

    @Override
    public void notify(String feature) {

    }
}
