/*
 * Defines what the channels fragment drives on its screen: binding the channel grid, switching
 * between loader, blank, channel, pay and payment-processing layouts, and exposing the player,
 * adapter, header views and payment helper. Observers register through ObservableView.
 */
package com.zalvarel.goonj.refactor.screens.fragments.channels;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarel.goonj.adapters.ChannelsAdapter;
import com.zalvarel.goonj.exo.ui.PlayerView;
import com.zalvarel.goonj.models.Channel;
import com.zalvarel.goonj.refactor.commons.obervables.ObservableView;
import com.zalvarel.goonj.refactor.paywall.PaymentHelper;

import java.util.List;

public interface ChannelsView extends ObservableView<ChannelsView.Listener> {

    void bindGrid(List<Channel> channels);

    List<Channel> getListItems();

    TextView getNetworkTxtView();

    void setMsisdn(String msisdn);

    void displayOriginalPlayer();

    PlayerView getPlayerView();

    ImageView getSmallIcon();

    Integer getNumberOfChannels();

    PaymentHelper getPaymentHelper();

    void setPricePoint(List<com.zalvarel.goonj.models.Package> list);

    ChannelsAdapter getAdapter();

    void switchToBlank();

    void switchLoader(boolean status);

    void switchToChannelsLayout();

    void switchToPayLayout();

    void displayPaymentProcessing();

    void displayFakePlayer();


    /**
     * Receives a channel tapped in the grid together with its position.
     */
    interface Listener {
        void onItemClick(Integer index, Channel channel);
    }
}
