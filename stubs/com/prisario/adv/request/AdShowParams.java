// Stand-in for the ad SDK's AdShowParams (also named com.prisario.adv.params.AdShowParams): carries the callback that
// runs once the ad, splash or rate prompt is done. The ad's colour is not kept, since no ad is drawn.
package com.prisario.adv.request;

public class AdShowParams {

    private Runnable callback;

    public void setColor(int color) {
    }

    public void setListener(Runnable callback) {
        this.callback = callback;
    }

    public Runnable getCallback() {
        return callback;
    }

    public boolean isDarkTheme() {
        return false;
    }

    public boolean isShowGift() {
        return false;
    }
}
