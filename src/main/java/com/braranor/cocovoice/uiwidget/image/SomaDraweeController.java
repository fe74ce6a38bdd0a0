/*
 * Read-only holder for an image URL, a previous URL and a lifecycle listener, created only through
 * the nested Builder since the constructor is private. The Builder's setters return the Builder
 * for chaining, and build copies its current values into a new controller, so one Builder can
 * produce several controllers.
 */
package com.braranor.cocovoice.uiwidget.image;

public class SomaDraweeController {

    private String url;
    private String prevUrl;
    private SomaControllerListener controllerListener;

    private SomaDraweeController() {}

    public String getUrl() {
        return url;
    }

    public SomaControllerListener getControllerListener() {
        return controllerListener;
    }


    public static class Builder {

        private String url;
        private String prevUrl;
        private SomaControllerListener controllerListener;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPrevUrl(String prevUrl) {
            this.prevUrl = prevUrl;
            return this;
        }

        /**
         * Sets the listener that getControllerListener later returns.
         */
        public Builder setController(SomaControllerListener controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        /**
         * Values never set stay null; build() after only setUrl gives a controller with a null
         * listener.
         */
        public SomaDraweeController build() {
            SomaDraweeController controller = new SomaDraweeController();
            controller.url = url;
            controller.prevUrl = prevUrl;
            controller.controllerListener = controllerListener;
            return controller;
        }
    }
}
