// Stand-in for the uni-app SDK (the host runtime): the page's callback; invoke answers once, invokeAndKeepAlive keeps it for more answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
