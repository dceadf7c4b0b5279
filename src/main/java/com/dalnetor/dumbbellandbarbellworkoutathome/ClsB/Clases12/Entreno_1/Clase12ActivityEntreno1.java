/*
 * Shows the first day of a nine-exercise routine and runs a ten-second lead-in countdown before
 * handing over to the workout screen. onCreate fills nine exercise rows with titles, looping asset
 * GIFs and a fixed 35-second label, links each row to a detail screen, and sets up the banner,
 * voice cues and toolbar, play and pause buttons. start() drives a CountDownTimer whose ticks show
 * the seconds left, fill the progress bar and store the remaining time. The shared flags isPaused
 * and isCanceled stop the ticking, and onStop and onStart use them to decide whether to resume.
 * When the countdown ends it plays the enabled cues, opens MainActivity1 and finishes this
 * activity together with those below it that share its affinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase12ActivityEntreno1 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; the pause button, start() and onFinish all send their
     * spoken cues through initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause and share buttons, by every exercise row and by onStop; only start() clears
     * it. The timer reads it on each tick, so a pause takes effect at the next tick, up to 100 ms
     * later.
     */
    private boolean isPaused = false;
    /**
     * Set on the paths that leave for another screen (rows, close, back). Like isPaused it stops
     * the ticking and keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds, 10000 = 10 s at first. Each running tick overwrites it, so
     * start() continues from the last recorded value instead of restarting.
     */
    private long timeRemaining = 10000;
    /**
     * Replaced on every start(); null until the play button is first used, which onStop checks
     * before touching it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and consumed by the next onStart
     * so the countdown resumes once.
     */
    private boolean resumeOnStart = false;

    /**
     * Rotated 180 degrees in onCreate; its value is the remaining time in tenths of a second.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * served as test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";//for storing user preference. eg.. subscription flag value
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) switches, a separate
     * store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE) through the application context, so every caller
     * reads the same store whatever activity it runs in.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call creates a fresh editor, so writes made through separate calls are not batched
     * together.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemID) {
        // Returns false for any item ID that was never stored, so a user with no saved flag counts
        // as not subscribed.
        return getPreferenceObject().getBoolean(itemID, false);
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        // commit writes synchronously on the calling thread; its success result is not checked.
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_giantset);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia1);
        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.musculo_1);

        // Rows 1 to 9 are filled in this fixed order; the GIF asset, title, description and video
        // extra for each index further down must stay in the same order.
        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);
        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.man_m1_7);
        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.man_m1_22);
        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.barra_m1_2);
        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.man_m1_4);
        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.barra_m1_7);
        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.man_m1_16);
        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.man_m1_21);
        TextView text09 = (TextView)findViewById(R.id.text09);
        text09.setText(R.string.barra_m1_13);

        GifImageView gifView01 = (GifImageView) findViewById(R.id.gif01);
        // Reads the whole asset into memory and hands the bytes to the view. An IOException is
        // swallowed, so a missing asset leaves only that view without animation while the other
        // rows still load.
        try {
            InputStream inputStream = getAssets().open("man_m1_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView01.setBytes(bytes);
            gifView01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("man_m1_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView02.setBytes(bytes);
            gifView02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("man_m1_22.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView03.setBytes(bytes);
            gifView03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("barra_m1_2.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView04.setBytes(bytes);
            gifView04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("man_m1_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView05.setBytes(bytes);
            gifView05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("barra_m1_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView06.setBytes(bytes);
            gifView06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("man_m1_16.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView07.setBytes(bytes);
            gifView07.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("man_m1_21.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView08.setBytes(bytes);
            gifView08.startAnimation();
        } catch (IOException ex) {}

        GifImageView gifView09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("barra_m1_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifView09.setBytes(bytes);
            gifView09.startAnimation();
        } catch (IOException ex) {}

        // Every row shows the same literal "35"; the label is only displayed and plays no part in
        // the countdown here.
        TextView seg01 = (TextView) findViewById(R.id.secs01);
        seg01.setText("35");
        TextView seg02 = (TextView) findViewById(R.id.secs02);
        seg02.setText("35");
        TextView seg03 = (TextView) findViewById(R.id.secs03);
        seg03.setText("35");
        TextView seg04 = (TextView) findViewById(R.id.secs04);
        seg04.setText("35");
        TextView seg05 = (TextView) findViewById(R.id.secs05);
        seg05.setText("35");
        TextView seg06 = (TextView) findViewById(R.id.secs06);
        seg06.setText("35");
        TextView seg07 = (TextView) findViewById(R.id.secs07);
        seg07.setText("35");
        TextView seg08 = (TextView) findViewById(R.id.secs08);
        seg08.setText("35");
        TextView seg09 = (TextView) findViewById(R.id.secs09);
        seg09.setText("35");

        // These row containers act as tap targets for opening each exercise's detail screen.
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);

        // Resolved once and declared final so the anonymous click listeners below can capture
        // them.
        final String titu01 = getString(R.string.man_m1_1);
        final String des01 = getString(R.string.Desc_man_m1_1);

        final String titu02 = getString(R.string.man_m1_7);
        final String des02 = getString(R.string.Desc_man_m1_7);

        final String titu03 = getString(R.string.man_m1_22);
        final String des03 = getString(R.string.Desc_man_m1_22);

        final String titu04 = getString(R.string.barra_m1_2);
        final String des04 = getString(R.string.Desc_barra_m1_2);

        final String titu05 = getString(R.string.man_m1_4);
        final String des05 = getString(R.string.Desc_man_m1_4);

        final String titu06 = getString(R.string.barra_m1_7);
        final String des06 = getString(R.string.Desc_barra_m1_7);

        final String titu07 = getString(R.string.man_m1_16);
        final String des07 = getString(R.string.Desc_man_m1_16);

        final String titu08 = getString(R.string.man_m1_21);
        final String des08 = getString(R.string.Desc_man_m1_21);

        final String titu09 = getString(R.string.barra_m1_13);
        final String des09 = getString(R.string.Desc_barra_m1_13);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the next tick cancel the countdown, and onStop then
                // skips the automatic resume, so the user has to press play after returning. The
                // eight listeners below follow the same pattern with their own row's strings,
                // asset name and video key.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                // The keys "titulo", "desc", "gif" and "video" are the extras DetailActCls
                // receives; the gif value is the same asset file this row animates.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m1_1.gif");
                intent.putExtra("video", "aVGlkS5OG_o");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m1_7.gif");
                intent.putExtra("video", "tS0dRJl1nf0");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m1_22.gif");
                intent.putExtra("video", "CPpeyvKxMZY");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m1_2.gif");
                intent.putExtra("video", "Pq9ggVDsro4");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m1_4.gif");
                intent.putExtra("video", "LIIHDA4dnPM");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m1_7.gif");
                intent.putExtra("video", "ECw9noQZVXE");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m1_16.gif");
                intent.putExtra("video", "9JRRe3zgWZE");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m1_21.gif");
                intent.putExtra("video", "HOXAjee0ASw");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno1.this, DetailActCls.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "barra_m1_13.gif");
                intent.putExtra("video", "MqrHz96JmvU");
                startActivity(intent);
            }
        });

        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // checks only repeat the hide; when it is false setUpBottomBanner loads an ad whatever the
        // other two flags hold.
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        //check subscription flag and take action
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Shows the start prompt until the first tick replaces it with the seconds left.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with this activity as its context.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the countdown canceled before finishing so the onStop that follows does
                // not schedule a resume, then opens the main screen.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; onStop then sees isPaused and does not resume, so after sharing the
                // countdown waits for the play button.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String linkApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, linkApp);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogMenu builds and shows the dialog by itself, so no reference needs
                // to be kept.
                Clase12ActivityEntreno1.DialogMenu dialog = new DialogMenu(Clase12ActivityEntreno1.this);
            }
        });

        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the flags untouched, so a running countdown is paused by onStop and
                // resumed by onStart when the user comes back.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Assigned before the play and pause listeners can fire, since both start() and the pause
        // handler read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "voz" switch defaults to true when never set. The button itself only raises
                // the flag; the timer cancels itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Resumes or begins the countdown from timeRemaining: clears both flags, builds a new timer
     * ticking every 100 ms and announces the start when voice is on.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long millisInFuture = timeRemaining;
        long countDownInterval = 100;

        // Cancels any earlier timer first so two timers never tick together and never both reach
        // onFinish, which would launch the next screen twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A stopped tick does not update timeRemaining, so the value stored by the
                // previous running tick is the point start() resumes from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: at 7450 ms left the text shows "7" (integer division) and the
                    // progress becomes 7450 / 100 = 74.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / countDownInterval);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only when the countdown reaches zero without being stopped, since a paused or
            // canceled timer was cancelled during a tick.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise by speaking the same title string shown on row
                    // 1.
                    String text = getResources().getString(R.string.man_m1_1);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Opens the exercise screen with no transition animation, then finishAffinity
                // finishes this activity and those below it with the same affinity, so back does
                // not return to the countdown.
                final Intent intent = new Intent(Clase12ActivityEntreno1.this, MainActivity1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        if (sharedPref.getBoolean("voz", true)) {
            // Spoken after the timer has been started, and only when the voice switch is on.
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the flag before resuming so the auto-resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Triggers the play listener, which calls start() and continues from the stored
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused and marked for resume; one already
        // paused or canceled stays stopped.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as the close button: mark canceled so onStop does not schedule a resume,
        // finish, and open the main screen instead of plain back navigation.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Banner Ad
     */
    private AdView mBottomBanner;

    /**
     * Called from onCreate only when the monthly subscription flag is false. Builds a single
     * request with the test device registered and starts loading it into the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are left empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mBottomBanner != null)
        {
            // Forwards the activity's resume to the banner so its ad work restarts along with the
            // screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
        {
            // Pauses the banner's ad work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null)
        {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner, non-static class so it can read the outer activity's subscription flags and call its
     * startActivity. Its constructor builds, wires and shows the menu dialog in one step.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // Must run before setContentView, since window features have to be requested before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removing the title bar
            // Back press or an outside tap also closes the menu, besides the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonBuy = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtrasApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //check subscription flag and take action
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                // The buy button is hidden only when the monthly flag is set; the biyearly and
                // yearly branches change nothing, so the button stays visible for those.
                buttonBuy.setVisibility(View.GONE);
            } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            }

            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the subscription screen through the activity's startActivity, leaving
                    // the menu dialog showing underneath.
                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                }
            });

            buttonOtrasApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with a web URI lets the system choose which installed app opens
                    // the developer page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });

            // Shows the dialog once everything is wired; the constructor keeps no reference to it.
            dialog.show();
        }
    }
}
