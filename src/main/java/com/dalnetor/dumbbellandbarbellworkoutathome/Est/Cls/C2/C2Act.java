/*
 * Shows one workout class of seven exercises, each with a title, an animated GIF from assets, a
 * fixed "25" seconds label and a tap that opens a detail screen, plus an ad banner and share, menu
 * and settings buttons. A ten-second countdown, started by the continue button, drains a progress
 * bar. When it finishes it plays optional whistle and voice cues, opens M1 and closes this task's
 * activities. Click handlers, timer callbacks and onStart/onStop coordinate through the shared
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields. Whatever sets a flag stops the
 * timer on its next tick, and start() clears both flags and resumes from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class C2Act extends AppCompatActivity {


    /**
     * Created and initialised in onCreate. It speaks the pause cue and the start cues, each only
     * when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file holding subscription flags. It is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by the pause button, the share button, exercise taps and onStop. The running timer
     * cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and exercise taps. It stops the timer the same way isPaused does, and it
     * also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000 (ten seconds). It is rewritten on
     * every running tick, so a rebuilt timer continues from where the last one stopped.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Default app preferences holding the "voz" and "pito" switches, which gate the spoken cues
     * and the whistle. Both count as on when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so every caller gets the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reads a subscription flag by its id. A missing key counts as false.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean success result is
     * discarded.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Portrait is forced before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_02);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.est_clases_02);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_est_clases_02);

        ((TextView) findViewById(R.id.text01)).setText(R.string.est_30);
        ((TextView) findViewById(R.id.text02)).setText(R.string.est_37);
        ((TextView) findViewById(R.id.text03)).setText(R.string.est_38);
        ((TextView) findViewById(R.id.text04)).setText(R.string.est_40);
        ((TextView) findViewById(R.id.text05)).setText(R.string.est_65);
        ((TextView) findViewById(R.id.text06)).setText(R.string.est_66);
        ((TextView) findViewById(R.id.text07)).setText(R.string.est_39);

        // Each GIF block reads the whole asset into memory, then starts the animation. An
        // IOException is swallowed, so only that view stays without animation and the following
        // blocks still run.
        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            gifImageView01.setBytes(IOUtils.toByteArray(getAssets().open("est_30.gif")));
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gifImageView02.setBytes(IOUtils.toByteArray(getAssets().open("est_37.gif")));
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gifImageView03.setBytes(IOUtils.toByteArray(getAssets().open("est_38.gif")));
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gifImageView04.setBytes(IOUtils.toByteArray(getAssets().open("est_40.gif")));
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gifImageView05.setBytes(IOUtils.toByteArray(getAssets().open("est_65.gif")));
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gifImageView06.setBytes(IOUtils.toByteArray(getAssets().open("est_66.gif")));
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gifImageView07.setBytes(IOUtils.toByteArray(getAssets().open("est_39.gif")));
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("25");
        ((TextView) findViewById(R.id.secs02)).setText("25");
        ((TextView) findViewById(R.id.secs03)).setText("25");
        ((TextView) findViewById(R.id.secs04)).setText("25");
        ((TextView) findViewById(R.id.secs05)).setText("25");
        ((TextView) findViewById(R.id.secs06)).setText("25");
        ((TextView) findViewById(R.id.secs07)).setText("25");

        // The layout has fifteen exercise rows, but only the first seven are used here. Rows 08 to
        // 15 are hidden further down.
        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);

        final LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);


        // Titles and descriptions are read once and captured as final locals by the row click
        // handlers.
        final String titu01 = getString(R.string.est_30);
        final String des01 = getString(R.string.Desc_est_30);

        final String titu02 = getString(R.string.est_37);
        final String des02 = getString(R.string.Desc_est_37);

        final String titu03 = getString(R.string.est_38);
        final String des03 = getString(R.string.Desc_est_38);

        final String titu04 = getString(R.string.est_40);
        final String des04 = getString(R.string.Desc_est_40);

        final String titu05 = getString(R.string.est_65);
        final String des05 = getString(R.string.Desc_est_65);

        final String titu06 = getString(R.string.est_66);
        final String des06 = getString(R.string.Desc_est_66);

        final String titu07 = getString(R.string.est_39);
        final String des07 = getString(R.string.Desc_est_39);


        // Each row tap sets both flags, so the timer stops at its next 100 ms tick, then opens the
        // detail screen with the title, description, GIF asset name and a video id. Because
        // isCanceled is set, onStop does not schedule an automatic resume, and the user restarts
        // the countdown with the continue button.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "est_30.gif");
                intent.putExtra("video", "O9AK6EPr034");
                startActivity(intent);

            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "est_37.gif");
                intent.putExtra("video", "LtVAGRJB0F8");
                startActivity(intent);

            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "est_38.gif");
                intent.putExtra("video", "3HSs4HsqyOk");
                startActivity(intent);

            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "est_40.gif");
                intent.putExtra("video", "GvLas8jRofU");
                startActivity(intent);

            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "est_65.gif");
                intent.putExtra("video", "B2yJa7jkdio");
                startActivity(intent);

            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "est_66.gif");
                intent.putExtra("video", "lYd94d2m5gI");
                startActivity(intent);

            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(C2Act.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "est_39.gif");
                intent.putExtra("video", "gNMPV1MlQ-o");
                startActivity(intent);

            }
        });


        // Hides the unused rows so the list ends after the seventh exercise.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // When the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks set that same state. When it is false, an ad is loaded whatever the other two
        // flags hold.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else
        {
            setUpBottomBanner();
        }


        // Rotating by 180 degrees flips the direction in which the bar empties as progress falls
        // toward 0.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first running tick clears it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Close marks the countdown canceled so a pending tick stops it, then finishes this screen
        // and opens RutEst.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutEst.class));
            }
        });


        // Share sets only isPaused, so the timer stops at its next tick. onStop then sees it
        // paused and leaves resumeOnStart false, so the countdown stays stopped after returning
        // until continue is pressed.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // DialogMenu builds and shows its dialog inside its constructor, so no reference needs to
        // be kept.
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogMenu(C2Act.this);
            }
        });

        // Opens the settings screen without touching the timer flags. A running countdown is
        // therefore paused by onStop and resumed by onStart on return.
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        // Loaded before any timer or pause callback can read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Continue calls start(), which also serves as resume because the timer is rebuilt from
        // timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });


        // Pause speaks the pause cue when "voz" is on and sets isPaused. The timer is not
        // cancelled here; it cancels itself on its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }


    /**
     * Starts or resumes the countdown. The flags are cleared first, otherwise the new timer would
     * cancel itself on its first tick. Any previous timer is cancelled so that two never update
     * the views at once.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, counting down from timeRemaining. Example: with 10000 left, a tick
        // at 9900 shows "9" (integer division truncates) and sets progress 99. A tick at 2500
        // shows "2" and sets progress 25.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled flag makes the timer cancel itself without touching the
                // views. timeRemaining therefore keeps the last running value for the next
                // start().
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else
                {
                    cancel();
                }
            }

            // Runs when the count reaches zero. It plays the whistle if "pito" is on and speaks
            // the cue if "voz" is on, then empties the bar. M1 then opens with no transition
            // animation, and finishAffinity closes this activity and those below it in the task
            // that share its affinity.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String start = getResources().getString(R.string.est_30);
                    ttsManager.initQueue(start);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(C2Act.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // The start announcement is queued right after the timer begins, independent of the timer
        // callbacks.
        if (sharedPref.getBoolean("voz", true))
        {
            String start2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);
        }
    }


    /**
     * Replaces the default back action with the close button's steps: cancel the countdown,
     * finish, then open RutEst.
     */
    @Override
    public void onBackPressed()
    {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutEst.class));
    }

    /**
     * Resumes a countdown that onStop interrupted by clicking the continue view, which runs
     * start(). The flag is cleared first so this happens once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is interrupted, so one already paused or canceled stays stopped.
     * The timer is cancelled directly because ticks may not be delivered while stopped.
     * resumeOnStart records that onStart must restart it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /*====================================================*/
    /*======================  ADMOB  =====================*/
    /*====================================================*/
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it. The
        // listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
     * The AdView is told of resume, pause and destroy so it can start and stop its own work. The
     * null checks guard a layout with no banner view.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /*====================================================*/
    /*====================  fin  ADMOB  ==================*/
    /*====================================================*/


    /*======================================================*/
    /*=============  menu dialog  ========================*/
    /*======================================================*/
    public class DialogMenu {

        /**
         * Builds a dialog with no title bar and a transparent background, wires its three buttons,
         * and shows it. Because it is cancelable, back dismisses it as well as the close icon.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonotherapps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // The Pro button follows the banner's rule: it is hidden when the monthly flag is
            // true, and the nested checks repeat that state.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            {
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                {
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    {
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            // Opens the subscription screen. The listener is attached even when the button is
            // hidden, where it cannot be tapped.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                }
            });


            // Opens the Play Store address with ACTION_VIEW and lets the system pick the handling
            // app.
            buttonotherapps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    startActivity(intent);
                }
            });


            // The dialog is shown last, after every view in it is configured.
            dialog.show();

        }
    }

    /*=========================================*/
    /*=====menu dialog=========================*/
    /*=========================================*/



}
