/*
 * Each subclass may get an interstitial right after super.onCreate, before it sets its own
 * content, when AdShowLimitUtil.canShowAd allows it.
 */
package com.lorvilor.magnifyingglass;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAd(this);
    }
    private void showAd(Activity activity){
      if (AdShowLimitUtil.canShowAd(this)){
          AdsManager.showInterstitialAd(activity);
      }
    }
}
