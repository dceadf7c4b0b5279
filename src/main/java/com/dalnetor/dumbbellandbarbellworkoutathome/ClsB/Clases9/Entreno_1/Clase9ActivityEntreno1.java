/*
 * Shows the day-one workout screen for this class. It fills a shared layout with eight exercises
 * (names, looping GIFs read from assets, fixed 35-second labels), and each exercise opens a detail
 * screen. A start button runs a countdown from timeRemaining, 10 seconds at first, that refreshes
 * a text view and a progress bar every 100 ms. When the countdown ends it plays a whistle and a
 * voice cue if the default preferences allow them, then moves to MainActivity1. Pausing,
 * cancelling and leaving the screen only set shared boolean flags that the timer checks on each
 * tick, and onStop records a running timer so that onStart restarts it from the saved time.
 * Subscription flags in a named preferences file hide the ad banner and the Pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase9ActivityEntreno1 extends AppCompatActivity {

    /**
     * Test device identifier given to the ad request builder so that this device receives test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Assigned in onCreate; the lifecycle methods check it for null before forwarding pause,
     * resume and destroy.
     */
    private AdView mBottomBanner;

    /**
     * Private preferences file holding the subscription flags; separate from the default
     * preferences in sharedPref, which hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a fresh Editor, and its changes land only when that editor is committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so an unknown subscription id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }
    /**
     * commit writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }


    /**
     * Created and initialised in onCreate; every spoken cue (start, pause, next exercise) is
     * queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences: "voz" enables speech and "pito" the whistle, and both default to true
     * when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the pause button, share, exercise taps and onStop; each tick checks it and stops the
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and exercise taps. Unlike a pause it also keeps onStop from arming an
     * automatic resume; start clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left. Every tick overwrites it, so the next start continues from the last tick,
     * e.g. paused at 6,350 ms means start counts down 6,350 ms rather than 10,000.
     */
    private long timeRemaining = 10000L;
    /**
     * At most one timer is kept; start cancels the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a timer was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would lose the
        // timer fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        // The layout is shared with other screens, so the image, day title and all texts are set
        // here. text01..text08 pair in order with gif01..gif08 and layoutEjer01..layoutEjer08.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia1);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_19);

        // Two muscle-group labels for this day.
        TextView musculo_1 = findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_1);

        TextView musculo_2 = findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_8);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.barra_m1_3);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_14);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.man_m1_5);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.man_m1_8);

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.barra_m8_7);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.barra_m8_3);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.man_m8_10);

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.man_m8_8);

        GifImageView gif01 = findViewById(R.id.gif01);
        // Each GIF asset is read whole into a byte array before animating. If opening fails the
        // IOException is swallowed, so that view stays blank while the other seven still load.
        try { gif01.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_3.gif")));
            gif01.startAnimation(); } catch (IOException ex) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try { gif02.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_14.gif")));
            gif02.startAnimation(); } catch (IOException ex) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try { gif03.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_5.gif")));
            gif03.startAnimation(); } catch (IOException ex) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try { gif04.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_8.gif")));
            gif04.startAnimation(); } catch (IOException ex) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try { gif05.setBytes(IOUtils.toByteArray(getAssets().open("barra_m8_7.gif")));
            gif05.startAnimation(); } catch (IOException ex) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try { gif06.setBytes(IOUtils.toByteArray(getAssets().open("barra_m8_3.gif")));
            gif06.startAnimation(); } catch (IOException ex) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try { gif07.setBytes(IOUtils.toByteArray(getAssets().open("man_m8_10.gif")));
            gif07.startAnimation(); } catch (IOException ex) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try { gif08.setBytes(IOUtils.toByteArray(getAssets().open("man_m8_8.gif")));
            gif08.startAnimation(); } catch (IOException ex) {}

        // Fixed display text for each exercise; it is not linked to timeRemaining or the
        // countdown.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");


        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);


        // Resolved once here so the anonymous click listeners below can capture them as final
        // locals.
        final String titu01 = getString(R.string.barra_m1_3);
        final String desc01 = getString(R.string.Desc_barra_m1_3);

        final String titu02 = getString(R.string.barra_m1_14);
        final String desc02 = getString(R.string.Desc_barra_m1_14);

        final String titu03 = getString(R.string.man_m1_5);
        final String desc03 = getString(R.string.Desc_man_m1_5);

        final String titu04 = getString(R.string.man_m1_8);
        final String desc04 = getString(R.string.Desc_man_m1_8);

        final String titu05 = getString(R.string.barra_m8_7);
        final String desc05 = getString(R.string.Desc_barra_m8_7);

        final String titu06 = getString(R.string.barra_m8_3);
        final String desc06= getString(R.string.Desc_barra_m8_3);

        final String titu07 = getString(R.string.man_m8_10);
        final String desc07 = getString(R.string.Desc_man_m8_10);

        final String titu08 = getString(R.string.man_m8_8);
        final String desc08 = getString(R.string.Desc_man_m8_8);


        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops a running timer on its next tick. Because isCanceled is
                // also true, onStop will not arm a resume, so the user presses start again on
                // return and continues from timeRemaining.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", desc01);
                // The same asset name loaded into gif01, so the detail screen can show the same
                // animation.
                intent.putExtra("gif", "barra_m1_3.gif");
                // Video identifier passed as-is to DetailActCls, which decides how to use it.
                intent.putExtra("video", "KI05yvHOIBk");
                startActivity(intent);
            }
        });
        // The remaining seven handlers follow the same steps and differ only in title,
        // description, GIF asset name and video identifier.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", desc02);
                intent.putExtra("gif", "barra_m1_14.gif");
                intent.putExtra("video", "GunhvoHyarM");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", desc03);
                intent.putExtra("gif", "man_m1_5.gif");
                intent.putExtra("video", "UhgmoSGxTGU");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", desc04);
                intent.putExtra("gif", "man_m1_8.gif");
                intent.putExtra("video", "92NOG_GGx1Y");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", desc05);
                intent.putExtra("gif", "barra_m8_7.gif");
                intent.putExtra("video", "ArEkpNtyN3k");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", desc06);
                intent.putExtra("gif", "barra_m8_3.gif");
                intent.putExtra("video", "TuJr1qIi23A");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", desc07);
                intent.putExtra("gif", "man_m8_10.gif");
                intent.putExtra("video", "Gxc29CO1BUQ");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase9ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", desc08);
                intent.putExtra("gif", "man_m8_8.gif");
                intent.putExtra("video", "kGWLLbB3Wy0");
                startActivity(intent);
            }
        });


    /********************************************************************************************
     *                                        AD MOB                                            *
     ********************************************************************************************/
        // Initialize AdView for the bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Para usuarios Pro no mostramos los AdBanners
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags being true is enough; the banner is hidden
            // and no ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Non-subscribers get an ad request built and loaded.
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar's direction; each tick sets progress to
        // milliseconds / 100, e.g. 6,350 ms gives 63.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first tick clears it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // TTS is bound to this activity as its context.
        ttsManager.init(this);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Marking the run cancelled stops the timer on its next tick and keeps onStop from
                // arming a resume; this screen then finishes and the class screen opens.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_9Activity.class));
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only isPaused is set. onStop therefore sees a paused timer and does not arm a
                // resume, so the countdown stays stopped after returning from the chooser.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog; no reference is kept.
                new DialogMenu(Clase9ActivityEntreno1.this);
            }
        });

        ImageView continuar = findViewById(R.id.buttonEditar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // No flag is touched here. If the timer is running, onStop pauses it and arms a
                // resume, and onStart restarts it when the user comes back.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The first press starts from 10 seconds; later presses continue from
                // timeRemaining.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The spoken pause cue plays only if voice is enabled. The flag then stops the
                // timer on its next tick, and timeRemaining keeps the last tick's value.
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * Clears both flags, replaces any timer with a new one from timeRemaining at a 100 ms step,
     * and then queues the spoken start phrase.
     */
    private void start () {
        isPaused = false;
        isCanceled = false;

        // Without this, an old and a new timer could both tick and overwrite timeRemaining and the
        // views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause and cancel are only flags. A running timer notices them on its next tick,
                // up to 100 ms later, and stops itself.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Integer division truncates the seconds shown: 6,350 ms displays "6" and 999
                    // ms displays "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saving only on ticks means a resume replays at most the 100 ms since the
                    // last tick.
                    timeRemaining = millisUntilFinished;

                }

            }

            // Runs only if no pause or cancel stopped the timer first. It gives the cues, resets
            // the bar, opens MainActivity1 without a transition animation, and finishAffinity
            // closes this activity and those below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise by name, the same string shown in text01.
                    String next = getResources().getString(R.string.barra_m1_3);
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase9ActivityEntreno1.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();
        // The start phrase is queued after the timer has already been started.
        if (sharedPref.getBoolean("voz", true)) {
            String begin = getResources().getString(R.string.start2);
            ttsManager.initQueue(begin);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the close button: cancel the timer, finish, and open the class screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_9Activity.class));
    }


    /**
     * Builds a request that marks the test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the banners here.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Forwards the activity lifecycle to the AdView; the null check guards a banner the layout
        // lookup did not find.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // Resumes the banner's ad activity paused in onPause.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner together with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * An inner class, so it can read the outer activity's subscription flags and call its
     * startActivity directly.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key or a tap outside dismisses the dialog.
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Para usuarios Pro ocultamos el botón
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                // Subscribers have the button removed from view, though its listener is still
                // attached below.
                buttonPro.setVisibility(View.GONE);
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the subscription screen; the menu dialog stays open behind it.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW lets whichever installed app handles this web address open the
                    // developer's store page.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            // The dialog is shown as the last step, once all its buttons are wired.
            dialog.show();

        }

    }
}
