/*
 * Per-activity factory that wires network use cases and navigation objects from the shared
 * InjectionRoot and the held FragmentActivity. The use-case getters ask the root for an API proxy
 * and wrap it in a new use case, so the main-API cases share one Retrofit and the paywall cases
 * share the other. Navigation builds a ScreenNavigator over a FragmentFrameHelper that uses this
 * activity, its support FragmentManager and the activity cast to FragmentWrapper. Every public
 * getter returns a new object and caches nothing.
 */
package com.zalvarel.goonj.refactor.di;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalvarel.goonj.refactor.commons.ViewFactory;
import com.zalvarel.goonj.refactor.fragmenthelper.FragmentFrameHelper;
import com.zalvarel.goonj.refactor.fragmenthelper.FragmentWrapper;
import com.zalvarel.goonj.refactor.navigator.ScreenNavigator;
import com.zalvarel.goonj.refactor.network.GoonjApi;
import com.zalvarel.goonj.refactor.network.usecases.FetchAnchorsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchChannelsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchProgramsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchTopicsListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.FetchVideosListUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchPackagesUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.FetchSubscriptionStatusUseCase;
import com.zalvarel.goonj.refactor.network.usecases.paywall.PaywallApi;

public class InjectionRootController {
    private final InjectionRoot mInjectionRoot;
    /**
     * The activity serves as the Context, as the FragmentManager source and as the
     * FragmentWrapper, so it must stay the one the views belong to.
     */
    private final FragmentActivity mActivity;

    public InjectionRootController(InjectionRoot injectionRoot, FragmentActivity fragmentActivity) {
        mInjectionRoot = injectionRoot;
        this.mActivity = fragmentActivity;
    }

    private FragmentActivity getActivity() {
        return mActivity;
    }

    private Context getContext() {
        return mActivity;
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * The inflater comes from the activity context, so inflated views pick up the activity's
     * theme.
     */
    public ViewFactory getViewFactory() {
        return new ViewFactory(getLayoutInflater());
    }

    private GoonjApi getGoonjApi() {
        return mInjectionRoot.getGoonjApi();
    }

    private PaywallApi getPaywallApi() {
        return mInjectionRoot.getPaywallApi();
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    /**
     * Each use case gets its own API proxy, but all of them share the root's cached Retrofit and
     * HTTP client.
     */
    public FetchVideosListUseCase getVideoListUseCase() {
        return new FetchVideosListUseCase(getGoonjApi());
    }

    public FetchAnchorsListUseCase getAnchorsListUseCase() {
        return new FetchAnchorsListUseCase(getGoonjApi());
    }

    public FetchProgramsListUseCase getProgramsListUseCase() {
        return new FetchProgramsListUseCase(getGoonjApi());
    }

    public FetchTopicsListUseCase getTopicsListUseCase() {
        return new FetchTopicsListUseCase(getGoonjApi());
    }

    public FetchChannelsListUseCase getChannelsListUseCase() {
        return new FetchChannelsListUseCase(getGoonjApi());
    }

    /**
     * Each call builds a new navigator and frame helper over the same activity and
     * FragmentManager.
     */
    public ScreenNavigator getScreensNavigator() {
        return new ScreenNavigator(getFragmentFrameHelper());
    }

    private FragmentFrameHelper getFragmentFrameHelper() {
        return new FragmentFrameHelper(getActivity(), getFragmentWrapper(), getFragmentManager());
    }

    /**
     * The activity must implement FragmentWrapper, otherwise this cast throws a ClassCastException
     * when the screen navigator is requested.
     */
    private FragmentWrapper getFragmentWrapper() {
        return (FragmentWrapper) getActivity();
    }

    /**
     * The paywall use cases go through the paywall Retrofit, whose base URL is configured
     * separately from the main API's.
     */
    public FetchSubscriptionStatusUseCase getSubscriptionStatusUseCase() {
        return new FetchSubscriptionStatusUseCase(getPaywallApi());
    }

    public FetchPackagesUseCase getPackageUseCase() {
        return new FetchPackagesUseCase(getPaywallApi());
    }
}
