package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The screen AdapterCls shows a non-subscriber instead of some premium classes: watching a video
 * ad opens the class once; the Pro button opens SubsActivity. The class opens only when a video
 * has been shown and closed; with no ad loaded, the video button does nothing and the class stays
 * locked. A subclass gives the class and its header in data().
 */
public abstract class VideoRecClases extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mVideoAd;
    /** The class home this screen unlocks, and its header drawable. */
    protected Class<?> clase;
    protected int header;

    protected abstract void data();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data();
        setContentView(R.layout.activity_video_rec);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(header);

        mVideoAd = new InterstitialAd(getApplicationContext());
        mVideoAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The reward: once the video is closed, the class opens in place of this screen.
        mVideoAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(VideoRecClases.this, clase));
                finish();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mVideoAd.loadAd(adRequest);

        Button buttonVideo = (Button) findViewById(R.id.buttonVideo);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAd.isLoaded()) {
                    mVideoAd.show();
                }
            }
        });

        Button buttonPro = (Button) findViewById(R.id.buttonPro);
        buttonPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SubsActivity.class));
            }
        });
    }
}
