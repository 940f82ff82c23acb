/*
 * Wraps Google Mobile Ads loading and showing for app-open, interstitial, banner, native and
 * rewarded ads, and keeps their state in one process-wide instance. Most entry points go ahead
 * only when the "hasAds" string resource equals "yes" (ignoring case) and the no-ads flag in
 * shared preferences is unset. Until setStartValues runs, inApp is false, so showStartAd and
 * showAd return false, and bannerWidth is 0. initAdsAndStartAd initializes the SDK and loads the
 * app-open ad, whose load or dismissal starts the interstitial load. Load callbacks store ads in
 * fields that the show methods read later, and they report events to whichever listener fields
 * callers have assigned.
 */
package com.valdario.clock.superVisor

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.valdario.clock.R

class AdsSuperVisor  {

    private var amStartInterstitialAd: InterstitialAd? = null
    /**
     * The loaded interstitial. It is replaced on each successful load and cleared on a failed
     * load, and showAd reads it.
     */
    private var amInterstitialAd: InterstitialAd? = null
    /**
     * Set true by a successful interstitial load and false by a failed one. Showing or dismissing
     * the ad leaves it unchanged.
     */
    private var isInterstitialLoaded: Boolean = false
    private var appOpenAd: AppOpenAd? = null
    /**
     * showAd shows the interstitial once every fireRate eligible calls. setStartValues reads the
     * value from a string resource.
     */
    private var fireRate: Int = 1
    /**
     * Counts eligible showAd calls since the last show. It starts at fireRate - 1, so the first
     * eligible call shows an ad.
     */
    private var fireRateCounter: Int = 0
    /**
     * Screen width in density-independent pixels, passed to the adaptive banner size in
     * loadBanner.
     */
    private var bannerWidth: Int = 0
    /**
     * The loaded rewarded ad. It is null until a load succeeds and is cleared again when the ad is
     * shown, fails to show or is dismissed.
     */
    var mRewardedAdMobVideoAd: RewardedAd? = null
    private var nativeAd: NativeAd? = null

    /**
     * Only showAd sets this, and only to true, so its fallback load runs at most once for this
     * instance.
     */
    private var startedLoading :Boolean =false

    /**
     * Callers assign these listeners to receive ad events. While a listener is null, its events
     * are dropped.
     */
    var bannerAdListener: BannerAdListener? = null
    var nativeAdListener: NativeAdListener? = null
    var interstitialAdListener: InterstitialAdListener? = null
    var rewardAdListener: RewardAdListener? = null

    /**
     * True from the moment an interstitial is shown until it is dismissed or fails to show. While
     * it is true, showAd neither counts nor shows.
     */
    var interstitialIsShow = false
    /**
     * Cleared when a rewarded ad is shown, set by the reward callback in showAdMobRewardAd, and
     * passed to onRewardedVideoEnds on dismissal.
     */
    var isRewardEarned: Boolean = false
    var isUnityPlayed: Boolean = false

    private var sharedPreferences: SharedPreferences? = null

    /**
     * Holds the single instance. adsInstance returns it, creating it on first access.
     */
    private object HOLDER {
        val INSTANCE = AdsSuperVisor()
    }

    companion object {
        val adsInstance: AdsSuperVisor by lazy { HOLDER.INSTANCE }

        /**
         * Kept on the companion, so it is shared by the whole process. The show methods for
         * app-open ads and interstitials require it to be true.
         */
        var inApp: Boolean = false
    }

    /**
     * The preferences file name is the package name followed by a string resource. The no-ads flag
     * is read from this file.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences {
        if (sharedPreferences != null)
            return sharedPreferences as SharedPreferences
        return context.getSharedPreferences(
            context.packageName + context.resources.getString(R.string.shared_pref_in_app_name),
            Context.MODE_PRIVATE
        )
    }


        /**
         * toInt throws NumberFormatException if the fireRate resource is not an integer. Example:
         * with 1080 px width and density 2.75, bannerWidth is 1080 / 2.75 = 392.7, truncated to
         * 392. With fireRate 3 the counter starts at 2.
         */
        fun setStartValues(context: Context) {
        fireRate = context.getString(R.string.fireRate).toInt()
        fireRateCounter = fireRate - 1
        inApp = true
        isRewardEarned = true
        isUnityPlayed = false
        val dm = context.resources.displayMetrics
        val adWidthPixels = dm.widthPixels
        val density = dm.density
        bannerWidth = (adWidthPixels / density).toInt()
    }


    fun initAdsAndStartAd(context: Context) {

        // The catch covers only the SDK initialization. The test below repeats the ads and no-ads
        // checks on its own, and the app-open load still runs when the app ID is empty.
        try {
            if (context.resources.getString(R.string.hasAds).equals("yes", true)) {
                val id = context.getString(R.string.AdMobAppID)
                if (id.isNotEmpty() &&
                    !getSharedPreferences(context).getBoolean(
                        context.resources.getString(R.string.no_ads_id),
                        false
                    )
                )
                    MobileAds.initialize(context) {}
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        if (context.resources.getString(R.string.hasAds).equals("yes", true)
            && !getSharedPreferences(context).getBoolean(
                context.resources.getString(R.string.no_ads_id),
                false
            )
        )
            loadAppOpen(context)
    }

    private fun loadAppOpen(context: Context) {
        if (context.resources.getString(R.string.hasAds).equals("yes", true)
            && !getSharedPreferences(context).getBoolean(
                context.resources.getString(R.string.no_ads_id),
                false
            )
        ) {
            val request = AdRequest.Builder().build()
            // At most one app-open ad is held. A load or show failure, or its dismissal, clears it,
            // and a later load then becomes possible.
            if (appOpenAd != null)
                return
            // Showing reports the StartAd label. Dismissal clears the held ad and starts the
            // interstitial load.
            val callback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    appOpenAd = null
                    Log.v("INTERSTITIAL_START_AM", "Error code = ${adError.code}")
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    Log.v("INTERSTITIAL_START_AM", "Opened")
                    interstitialAdListener?.onInterstitialShow(context.resources.getString(R.string.StartAd))
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    Log.v("INTERSTITIAL_START_AM", "Closed")
                    appOpenAd = null
                    interstitialAdListener?.onInterstitialClose(context.resources.getString(R.string.StartAd))
                    initInterstitialAd(context)
                }
            }
            // The ad is requested in portrait orientation. A successful load stores the ad,
            // attaches the callback and starts the interstitial load right away. A failed load
            // starts nothing further.
            AppOpenAd.load(context, context.getString(R.string.appOpen), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(appOpenAdPara: AppOpenAd) {
                        appOpenAd = appOpenAdPara
                        appOpenAd?.fullScreenContentCallback = callback
                        interstitialAdListener?.onInterstitialLoaded(context.resources.getString(R.string.StartAd))
                        initInterstitialAd(context)

                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        appOpenAd = null
                        Log.v("INTERSTITIAL_START_AM", "Error code = ${loadAdError.code}")
                    }
                })
        }
    }

    /**
     * Returns true only when a held app-open ad was passed to show. The ad stays held until it is
     * dismissed or fails to show. A null activity makes the string test false, so the cast after
     * it is never reached.
     */
    fun showStartAd(activity: Activity?): Boolean {
        if (activity?.resources?.getString(R.string.hasAds).equals("yes", true)
            && !getSharedPreferences(activity as Context).getBoolean(activity.resources?.getString(R.string.no_ads_id), false)
            && inApp
        ) {
            if (appOpenAd != null) {
                appOpenAd!!.show(activity)
                return true
            }
        }
        return false
    }

    fun initInterstitialAd(context: Context) {
        // isInterstitialLoaded stays true from a successful load until a load fails. While it is
        // true this starts no loads, and reloads come from the dismiss callback.
        if (!isInterstitialLoaded)
            loadAMInterstitial(context)
    }

    /**
     * Checks only the no-ads flag, not hasAds. Each successful load installs a fresh callback
     * whose dismissal starts the next load before clearing interstitialIsShow.
     */
    private fun loadAMInterstitial(context: Context) {
        if (getSharedPreferences(context).getBoolean(context.resources.getString(R.string.no_ads_id), false)) {
            return
        }

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, context.getString(R.string.interstitialAM), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.v("INTERSTITIAL_AM", "Loaded")
                    isInterstitialLoaded = true

                    amInterstitialAd = interstitialAd
                    interstitialAdListener?.onInterstitialLoaded(context.resources.getString(R.string.InterstitialAd))
                    amInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            super.onAdFailedToShowFullScreenContent(adError)
                            interstitialIsShow = false
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            Log.v("INTERSTITIAL_AM", "Opened")
                            interstitialIsShow = true
                            interstitialAdListener?.onInterstitialShow(context.resources.getString(R.string.InterstitialAd))
                        }

                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            Log.v("INTERSTITIAL_AM", "Closed")
                            loadAMInterstitial(context)
                            interstitialIsShow = false
                            interstitialAdListener?.onInterstitialClose(context.resources.getString(R.string.InterstitialAd))
                        }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.v("INTERSTITIAL_AM", "Error: ${loadAdError.message}")
                    isInterstitialLoaded = false
                    amInterstitialAd = null
                    interstitialIsShow = false
                }
            })


    }

    /**
     * Counting happens only when an interstitial is loaded and not on screen. Example with
     * fireRate 3: the counter starts at 2, the first eligible call makes it 3, shows the ad and
     * resets it to 0, and the next calls count 1, 2, 3, so every third call shows. The counter
     * resets even when amInterstitialAd is null.
     */
    fun showAd(activity: Activity): Boolean {
        if (activity.resources.getString(R.string.hasAds).equals("yes", true)
            && !getSharedPreferences(activity).getBoolean(activity.resources.getString(R.string.no_ads_id), false)
            && inApp
        ) {
            if (isInterstitialLoaded) {
                if (!interstitialIsShow) {
                    // The interstitial is shown only on every fireRate-th call
                    fireRateCounter++
                    if (fireRate == fireRateCounter) {
                        fireRateCounter = 0
                        return if (amInterstitialAd != null) {
                            amInterstitialAd!!.show(activity)
                            true
                        } else {
                            if(!startedLoading)
                            {
                                startedLoading =true
                                loadAMInterstitial(activity)
                            }
                            false
                        }
                    }
                }
            }

            // Reached whenever no ad was shown. It starts a load only when no interstitial is
            // marked as loaded.
            initInterstitialAd(activity)
        }
        return false
    }

    /**
     * Always returns a new AdView. With ads off, the view gets no unit ID and no load, so it stays
     * empty.
     */
    private fun loadBanner(activity: Activity): AdView {
        val bannerAdView = AdView(activity)
        if (activity.resources.getString(R.string.hasAds).equals("yes", true)
            && !getSharedPreferences(activity).getBoolean(activity.resources.getString(R.string.no_ads_id), false)
        ) {
            bannerAdView.adUnitId = activity.resources.getString(R.string.bannerAM)
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,bannerWidth)
            bannerAdView.adSize = adSize
            bannerAdView.adListener = (object :AdListener(){
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.v("ADS_DEV_NOTE", "Banner Failed ${loadAdError.message}")
                    bannerAdListener?.onBannerFailedToLoad()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.v("ADS_DEV_NOTE", "Banner Clicked")
                    bannerAdListener?.onBannerClicked()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.v("ADS_DEV_NOTE", "Banner Loaded")
                    // The no-ads flag is checked again here, so a flag set while the banner was
                    // loading suppresses the loaded callback.
                    if(!getSharedPreferences(activity).getBoolean(activity.resources.getString(R.string.no_ads_id), false))
                        bannerAdListener?.onBannerLoaded()
                }
            })
            bannerAdView.loadAd(AdRequest.Builder().build())
        }

        return bannerAdView
    }

    /**
     * Replaces everything in the holder with a freshly loading banner. A null holder or activity
     * does nothing.
     */
    fun getBanner(activity: Activity?, bannerHolder: RelativeLayout?) {
        if(bannerHolder == null || activity ==null) return
        bannerHolder.removeAllViews()
        bannerHolder.addView(loadBanner(activity))
    }

    /**
     * Expects the holder's first child to be the AdView placed by getBanner. A different view type
     * makes the cast throw. The old banner is destroyed before a new one replaces it.
     */
    fun bannerClick(activity: Activity?, bannerHolder: RelativeLayout?) {
        if (bannerHolder == null || bannerHolder.childCount <=0 || activity ==null) return
        with(bannerHolder.getChildAt(0) as AdView) {
            this.destroy()
            bannerHolder.removeAllViews()
            bannerHolder.addView(loadBanner(activity))
        }
    }

     /**
      * Returns nothing. The result arrives through nativeAdListener.onNativeLoaded from
      * createNativeAd's callbacks.
      */
     fun getNativeAd(context: Context) {

        if (context.resources.getString(R.string.hasAds).equals("yes", true)
            && !getSharedPreferences(context).getBoolean(
                context.resources.getString(R.string.no_ads_id),
                false
            )
        ) {
            createNativeAd(context)
        }

    }
    private fun createNativeAd(context: Context) {
        val builder = AdLoader.Builder(context, context.getString(R.string.nativeAM))

        // The ad is kept only if ads are still wanted and a listener exists. Otherwise it is
        // destroyed and nativeAd is null. The ad it replaces is destroyed either way.
        builder.forNativeAd { ad: NativeAd ->
            nativeAd?.destroy()
            if (!getSharedPreferences(context).getBoolean(
                    context.resources.getString(R.string.no_ads_id), false
                ) && nativeAdListener != null
            ) {
                Log.v("ADS_DEV_NOTE", "onNativeAdLoaded")
                nativeAd = ad
                nativeAdListener!!.onNativeLoaded(nativeAd)
            } else {
                ad.destroy()
                nativeAd = null
            }
        }

        // Places the AdChoices icon in the top-right corner of the native ad.
        val adOptions = NativeAdOptions.Builder()
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()

        builder.withNativeAdOptions(adOptions)

        // A failed load also calls onNativeLoaded, with null, so the listener learns both outcomes
        // through one method.
        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                nativeAdListener?.onNativeClicked()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.v("ADS_DEV_NOTE: ", loadAdError.code.toString())
                nativeAd = null
                nativeAdListener?.onNativeLoaded(nativeAd)
            }
        }).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * adView must contain TextViews with the headline, body and call-to-action IDs; otherwise the
     * casts fail. The texts are cut to 30, 90 and 15 characters. Returns true once the ad is bound
     * and the container is shown. A missing view or ad hides the container, and a null container
     * returns false without changes.
     */
    fun showNativeAD(
        adView: NativeAdView?,
        nativeRelativeLayout: RelativeLayout?,
        nativeAdToShow: NativeAd?,
    ): Boolean {
        if(nativeRelativeLayout == null) return false
        return if (adView != null && nativeAdToShow != null) {

            adView.headlineView = adView.findViewById(R.id.contentad_headline)
            adView.mediaView = adView.findViewById(R.id.contentad_image)
            adView.bodyView = adView.findViewById(R.id.contentad_body)
            adView.callToActionView = adView.findViewById(R.id.contentad_call_to_action)

            (adView.headlineView as TextView).text = nativeAdToShow.headline.reformatText(30)
            (adView.bodyView as TextView).text = nativeAdToShow.body.reformatText(90)
            (adView.callToActionView as TextView).text = nativeAdToShow.callToAction.reformatText(15)

            adView.setNativeAd(nativeAdToShow)
            nativeRelativeLayout.removeAllViews()
            nativeRelativeLayout.visibility = View.VISIBLE
            nativeRelativeLayout.addView(adView)
            true
        } else {
            nativeRelativeLayout.visibility = View.GONE
            false
        }
    }

    /**
     * Null becomes an empty string, and text no longer than max is kept as is. Example with max
     * 15: "Install now free!" (17 characters) becomes "Install now fre" plus "...", which is 18
     * characters.
     */
    private fun String?.reformatText(max: Int): String {
        return if(this ==null) "" else if (this.length > max)
            this.subSequence(0, max).toString() + "..."
        else this
    }

     /**
      * Checks hasAds but not the no-ads flag. Each successful load replaces the stored ad and
      * attaches a callback that clears it and schedules the next load.
      */
     fun loadAdMobRewardAd(context: Context) {
        if (context.resources.getString(R.string.hasAds).equals("yes", true)) {
            val adRequest = AdRequest.Builder().build()
              RewardedAd.load(
                context,
                context.getString(R.string.rewardedVideoAM),
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.v("ADMOB_REWARD_AD", "onAdFailedToLoad +${loadAdError.message}")
                        mRewardedAdMobVideoAd = null
                    }
                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        mRewardedAdMobVideoAd = rewardedAd
                        Log.v("ADMOB_REWARD_AD", "onAdLoaded")
                        mRewardedAdMobVideoAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            // This runs before the reward callback can fire, so clearing
                            // isRewardEarned here means the value seen at dismissal reflects only
                            // this viewing.
                            override fun onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.v("ADMOB_REWARD_AD", "Ad was shown.")
                                mRewardedAdMobVideoAd = null
                                isRewardEarned =false
                                waitToLoadNewAdMobRewardAd(context)
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when ad fails to show.
                                Log.v("ADMOB_REWARD_AD", "Ad failed to show "+ adError.message)
                                mRewardedAdMobVideoAd = null
                                isRewardEarned =false
                                waitToLoadNewAdMobRewardAd(context)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.v("ADMOB_REWARD_AD", "Ad was dismissed.")
                                // completed is true only if the reward callback ran during this
                                // showing.
                                rewardAdListener?.onRewardedVideoEnds(
                                    context.resources.getString(R.string.RewardVideo),
                                    isRewardEarned
                                )
                                mRewardedAdMobVideoAd = null
                                isRewardEarned =false
                                waitToLoadNewAdMobRewardAd(context)
                            }
                        }
                    }
                })

        }
    }

     /**
      * Does nothing when no rewarded ad is held. The reward lambda sets isRewardEarned, which the
      * dismiss callback reports.
      */
     fun showAdMobRewardAd(activity: Activity?) {
        if (activity?.resources?.getString(R.string.hasAds).equals("yes", true)
            && activity != null
        ) {
            if (mRewardedAdMobVideoAd != null) {
                mRewardedAdMobVideoAd!!.show(activity){
                    Log.v("ADMOB_REWARD_AD", "The user earned the reward.")
                    isRewardEarned =true
                }
            }
        } else {
            Log.v("ADMOB_REWARD_AD", "The rewarded ad wasn't ready yet.")
        }
    }

     /**
      * The timer runs for 60000 ms with unused ticks every 30000 ms. When it finishes, a new
      * rewarded ad is requested.
      */
     private fun waitToLoadNewAdMobRewardAd(context: Context) {
        object : CountDownTimer(60000, 30000) {
            override fun onTick(millisUntilFinished: Long) {
                /* empty method */
            }
            override fun onFinish() {
                loadAdMobRewardAd(context)
            }
        }.start()
    }

    /**
     * Gives the same result as isAdMobRewardLoaded, which repeats the hasAds test.
     */
    fun checkIfRewardIsReady(context: Context): Boolean {
        if (context.resources.getString(R.string.hasAds).equals("yes", true)) {
            return isAdMobRewardLoaded(context)
        }
        return false
    }

    fun isAdMobRewardLoaded(context: Context): Boolean {
        return context.resources.getString(R.string.hasAds).equals("yes", true)
                && mRewardedAdMobVideoAd != null
    }

    /**
     * Runs only when an ad is held and hasAds is "yes". The show itself goes through
     * showAdMobRewardAd.
     */
    fun showAdReward(activity: Activity?) {
        if (mRewardedAdMobVideoAd != null) {
            if (activity != null && isAdMobRewardLoaded(activity)){
                showAdMobRewardAd(activity)
                isUnityPlayed =false
            }
        }

    }

    /**
     * Called from the banner AdListener. onBannerLoaded is skipped when the no-ads flag is set.
     */
    interface BannerAdListener {
        fun onBannerLoaded()
        fun onBannerFailedToLoad()
        fun onBannerClicked()
    }

    interface NativeAdListener {
        /**
         * nativeContentAd is null only when the load failed. Otherwise it is the ad now stored in
         * nativeAd.
         */
        fun onNativeLoaded(nativeContentAd: NativeAd?)
        fun onNativeClicked()
    }

    /**
     * message is a string resource label: StartAd for the app-open ad and InterstitialAd for the
     * interstitial.
     */
    interface InterstitialAdListener {
        fun onInterstitialLoaded(message: String)
        fun onInterstitialShow(message: String)
        fun onInterstitialClose(message: String)
    }

    interface RewardAdListener {
        /**
         * Called on dismissal of a rewarded ad, with the RewardVideo label and the value of
         * isRewardEarned.
         */
        fun onRewardedVideoEnds(message: String, completed: Boolean)
    }
}
