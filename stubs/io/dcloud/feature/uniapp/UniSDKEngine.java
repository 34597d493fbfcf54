// Stand-in for the uni-app SDK (the host runtime): only the module base class that plugins extend.
package io.dcloud.feature.uniapp;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class UniSDKEngine {
    public abstract static class DestroyableUniModule extends UniDestroyableModule {
    }
}
