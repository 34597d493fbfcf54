// Stand-in for the uni-app SDK (the host runtime): a module the host hands an SDK instance and destroys when the page closes.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniDestroyableModule {
    public UniSDKInstance mUniSDKInstance;

    public abstract void destroy();
}
