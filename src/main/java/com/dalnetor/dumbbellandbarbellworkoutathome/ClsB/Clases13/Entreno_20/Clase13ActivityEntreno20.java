/*
 * Shows one workout day's list of eight exercises and runs a 10-second countdown before the
 * workout itself begins. Each exercise gets a localized name, a looping GIF read from assets and a
 * fixed "35" label, and tapping it stops the countdown and opens a detail screen. The countdown
 * state is shared through timeRemaining, isPaused and isCanceled: start() builds a timer from
 * timeRemaining, each tick either records the time left or cancels once a flag is set, and
 * onStop/onStart pause and resume it. When the countdown ends it can whistle and speak, then opens
 * MainActivity1 and clears this activity and those below it in the task. A bottom banner ad loads
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The button listeners and the countdown callbacks all read and write the same timer fields, so
 * the flags below are the only channel between them.
 */
public class Clase13ActivityEntreno20 extends AppCompatActivity {

    /**
     * Stays visible with an ad only for users without the monthly flag, and receives the
     * activity's resume, pause and destroy calls.
     */
    private AdView mBottomBanner;
    /**
     * Names the private preference file that holds the subscription flags, keyed by the
     * SubsActivity ids; voice and whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice so that ad requests from the device with this id are served as test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a new editor; nothing is stored until the caller commits it.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Getting the value of particular item from
     * shared preference
     * @param ItemName Name of the shared preference item
     * @return TRUE or FALSE
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written reads as false, so a fresh install counts as not
        // subscribed.
        return pref.getBoolean(ItemName, false);
    }

    /**
     * Saving the value of particular item to shared preference
     * @param ItemName Name of the shared preference item
     * @param value Value of the shared preference item
     */
    public void saveSubscribeItemValueToPref(String ItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        editor.putBoolean(ItemName, value).commit();
    }

    /**
     * Drawn rotated by 180 degrees in onCreate; ticks set it to the remaining time in tenths of a
     * second, so it runs from 100 down to 0.
     */
    private ProgressBar progressBar;
    /**
     * textView shows whole seconds left; textView2 shows the start prompt until the first tick
     * clears it.
     */
    private TextView textView,textView2;
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) flags, both
     * defaulting to true.
     */
    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate; every spoken cue goes through its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share and exercise buttons; the next tick sees it and cancels the timer,
     * while timeRemaining keeps the last recorded value.
     */
    private boolean isPaused = false;
    /**
     * Set by actions that leave the countdown (exercise detail, close, back); like isPaused it
     * stops the timer on the next tick, and onStop never schedules an automatic resume while it is
     * set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count; starts at 10000 and is updated on every live tick, so start()
     * resumes from where the last tick left off.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts just that
     * case.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so rotation does not recreate the activity and restart the
        // countdown from 10 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        TextView desc = findViewById(R.id.desc);

        TextView musculo_1 = findViewById(R.id.musculo_1);
        TextView musculo_2 = findViewById(R.id.musculo_2);

        // Fills the header for this day: title, description and the two muscle labels.
        titulo.setText(R.string.dia28);
        desc.setText(R.string.musculo_23);

        musculo_1.setText(R.string.musculo_12);
        musculo_2.setText(R.string.musculo_5);

        TextView text01 = findViewById(R.id.text01);
        TextView text02 = findViewById(R.id.text02);
        TextView text03 = findViewById(R.id.text03);
        TextView text04 = findViewById(R.id.text04);
        TextView text05 = findViewById(R.id.text05);
        TextView text06 = findViewById(R.id.text06);
        TextView text07 = findViewById(R.id.text07);
        TextView text08 = findViewById(R.id.text08);

        // The fifth and sixth rows use the same exercise string, matching the repeated GIF and
        // detail extras further down.
        text01.setText(R.string.barra_m3_1);
        text02.setText(R.string.man_m3_15);
        text03.setText(R.string.barra_m3_6);
        text04.setText(R.string.man_m3_8);
        text05.setText(R.string.man_m3_18);
        text06.setText(R.string.man_m3_18);
        text07.setText(R.string.barra_m3_17);
        text08.setText(R.string.barra_m3_22);

        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            // Reads the whole asset into memory, hands the bytes to the GIF view and starts it
            // looping; an IOException is swallowed, so a missing asset leaves only that view empty
            // and the remaining GIFs still load.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_6.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_8.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_18.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m3_18.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_17.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m3_22.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {}

        TextView secs01 = findViewById(R.id.secs01);
        TextView secs02 = findViewById(R.id.secs02);
        TextView secs03 = findViewById(R.id.secs03);
        TextView secs04 = findViewById(R.id.secs04);
        TextView secs05 = findViewById(R.id.secs05);
        TextView secs06 = findViewById(R.id.secs06);
        TextView secs07 = findViewById(R.id.secs07);
        TextView secs08 = findViewById(R.id.secs08);

        // These labels are fixed text; the countdown below uses its own 10000 ms value and does
        // not read them.
        secs01.setText("35");
        secs02.setText("35");
        secs03.setText("35");
        secs04.setText("35");
        secs05.setText("35");
        secs06.setText("35");
        secs07.setText("35");
        secs08.setText("35");

        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04= findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        // Strings are resolved once here and captured by the click listeners, which is why they
        // are final locals.
        final String titu01 = getString(R.string.barra_m3_1);
        final String des01 = getString(R.string.Desc_barra_m3_1);
        final String titu02 = getString(R.string.man_m3_15);
        final String des02 = getString(R.string.Desc_man_m3_15);
        final String titu03 = getString(R.string.barra_m3_6);
        final String des03 = getString(R.string.Desc_barra_m3_6);
        final String titu04 = getString(R.string.man_m3_8);
        final String des04 = getString(R.string.Desc_man_m3_8);
        final String titu05 = getString(R.string.man_m3_18);
        final String des05 = getString(R.string.Desc_man_m3_18);
        final String titu06 = getString(R.string.man_m3_18);
        final String des06 = getString(R.string.Desc_man_m3_18);
        final String titu07 = getString(R.string.barra_m3_17);
        final String des07 = getString(R.string.Desc_barra_m3_17);
        final String titu08 = getString(R.string.barra_m3_22);
        final String des08 = getString(R.string.Desc_barra_m3_22);

        layoutEjer01.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            // Setting both flags means the timer cancels itself on its next tick and onStop will
            // not arrange an automatic resume, so after returning the user has to press start
            // again.
            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu01);
            intent.putExtra("desc", des01);
            intent.putExtra("gif","barra_m3_1.gif");
            // Along with the title, description and GIF asset name, the detail screen receives a
            // video id string for this exercise.
            intent.putExtra("video","UXKtMxFOe6M");


            startActivity(intent);

        }});

        layoutEjer02.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            // Same pattern as the first row: stop the countdown, then open the detail screen with
            // this row's extras.
            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu02);
            intent.putExtra("desc", des02);
            intent.putExtra("gif","man_m3_15.gif");
            intent.putExtra("video","Fw7hQr0gPs0");


            startActivity(intent);

        }});

        layoutEjer03.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu03);
            intent.putExtra("desc", des03);
            intent.putExtra("gif","barra_m3_6.gif");
            intent.putExtra("video","NIODZmelDQI");


            startActivity(intent);

        }});

        layoutEjer04.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu04);
            intent.putExtra("desc", des04);
            intent.putExtra("gif","man_m3_8.gif");
            intent.putExtra("video","P3wb6cCzHBI");


            startActivity(intent);

        }});

        layoutEjer05.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu05);
            intent.putExtra("desc", des05);
            intent.putExtra("gif","man_m3_18.gif");
            intent.putExtra("video","T7TWaIo9Oxs");


            startActivity(intent);

        }});

        layoutEjer06.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu06);
            intent.putExtra("desc", des06);
            // The sixth row sends exactly the same extras as the fifth.
            intent.putExtra("gif","man_m3_18.gif");
            intent.putExtra("video","T7TWaIo9Oxs");


            startActivity(intent);

        }});

        layoutEjer07.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu07);
            intent.putExtra("desc", des07);
            intent.putExtra("gif","barra_m3_17.gif");
            intent.putExtra("video","nh_IOBlX3cA");


            startActivity(intent);

        }});

        layoutEjer08.setOnClickListener(new View.OnClickListener(){ @Override  public void onClick(View view){

            isPaused = true;
            isCanceled = true;

            Intent intent = new Intent(Clase13ActivityEntreno20.this, DetailActCls.class);
            intent.putExtra("titulo", titu08);
            intent.putExtra("desc", des08);
            intent.putExtra("gif","barra_m3_22.gif");
            intent.putExtra("video","KAyAw02knWM");


            startActivity(intent);

        }});

        // The banner must be looked up before the subscription check below, because both branches
        // use it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Get the subscription status from the shared pref
        boolean isUserSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and in
        // every other case an ad is requested; the inner checks only hide it again.
        if (isUserSubscribedMonthly) {
            // Remove adview if user is premium
            mBottomBanner.setVisibility(View.GONE);

            boolean isUserSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isUserSubscribedBiyearly) {
                // Remove adview if user is premium
                mBottomBanner.setVisibility(View.GONE);

                boolean isUserSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isUserSubscribedYearly) {
                    // Remove adview if user is premium
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load ad if the user is non-premium
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips how the bar is drawn, so the filled part shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // The engine is initialised here so that cues spoken by the pause button, start() and
        // onFinish have something to queue on.
        ttsManager.init(this);

        final ImageView buttonCerrar = findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
            // Sets isCanceled before leaving so a pending tick stops the timer, then replaces this
            // screen with ClaseB_13Activity.
            isCanceled = true;
            finish();

            startActivity(new Intent(getApplicationContext(), ClaseB_13Activity.class));
        }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {

            // Only pauses; the timer stops on its next tick while the chooser is open, and the
            // user presses start to continue.
            isPaused = true;
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");

            // The shared text is a fixed store page address for this app.
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

            share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(share, "Share with"));

        }
        });

        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
            // Constructing DialogMenu is enough, because its constructor builds and shows the
            // dialog.
            new Clase13ActivityEntreno20.DialogMenu(Clase13ActivityEntreno20.this);
        }
        });

        final ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {
            // Does not touch the flags, so if the countdown is running onStop pauses it and sets
            // resumeOnStart, and it resumes by itself when the user comes back.
            startActivity(new Intent(getApplication(), UserSettingsActivity.class));
        }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {

            // Used both for the first start and for resuming after a pause, because start() always
            // continues from timeRemaining.
            start();

        }
        });

        final ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {

            // The spoken cue is queued before the flag is set; the timer itself stops on its next
            // tick, not immediately.
            if (sharedPref.getBoolean("voz", true)) {

                String item = getResources().getString(R.string.sn_pause);

                ttsManager.initQueue(item);

            }

            isPaused = true;

        }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clears both flags, replaces any previous timer with one counting down the remaining time,
     * and speaks the start cue when voice is on.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Copies timeRemaining because the new timer's ticks will overwrite the field while it
        // runs.
        long aux = timeRemaining;

        if (countDownTimer != null) {
            // Cancelling the old timer first stops two timers from ticking at once and writing
            // timeRemaining in turn.
            countDownTimer.cancel();
        }
        // Runs for the remaining milliseconds and ticks every 100 ms, which matches the
        // tenth-of-a-second progress scale.
        countDownTimer = new CountDownTimer(aux, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so with 7350 ms left the label reads "7" and
                    // the bar is set to 73.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that finds either flag set cancels this timer without saving the
                    // time, so timeRemaining keeps the previous tick's value, at most about 100 ms
                    // more than the true remainder.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays only when the "pito" setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the first exercise's name, the same string shown in the first row.
                    String item = getResources().getString(R.string.barra_m3_1);

                    ttsManager.initQueue(item);

                }

                // Empties the bar, since the last tick before finishing may have left it slightly
                // above zero.
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase13ActivityEntreno20.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the workout screen happen with
                // no transition.
                overridePendingTransition(0,0);
                // Finishes this activity and the ones below it in the task with the same affinity,
                // so Back from the workout does not return to this list.
                finishAffinity();
            }
        }.start();
        // Queued right after the timer starts, so the start cue plays as the countdown begins.
        if (sharedPref.getBoolean("voz", true)) {

            String item = getResources().getString(R.string.start2);

            ttsManager.initQueue(item);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the flag before simulating the start click, so the resume happens only once per
        // stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the start view routes through its listener, which calls start() and so
            // continues from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when a countdown is actually running; a countdown already paused or cancelled
        // stays as the user left it.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
    }

    /**
     * Replaces the default back handling: it cancels the countdown, finishes this screen and opens
     * ClaseB_13Activity in its place.
     */
    @Override public void onBackPressed(){

        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_13Activity.class));

    }

    private void setUpBottomBanner() {
        // Builds an ad request in which the device matching DEVICE_ID is treated as a test device.
        AdRequest adRequestBuilder = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBuilder);
        // The listener is attached after loadAd, and both of its callbacks have empty bodies.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing lifecycle calls on to the banner lets it pause its work while the activity is
        // not in the foreground and release it on destroy.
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

    /**
     * As an inner class it uses the enclosing activity's preferences and startActivity; its
     * constructor builds, wires and shows the dialog in one go.
     */
    public class DialogMenu {
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with Back or by tapping outside it, as well as with its
            // close button.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            final Button proButton =  dialog.findViewById(R.id.buttonPro);
            final Button otherAppsButton = dialog.findViewById(R.id.buttonOtherApps);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Get the subscription status from the shared pref
            boolean isUserSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
            // The pro button is hidden only when the monthly flag is stored true; in every other
            // case it stays visible.
            if (isUserSubscribedMonthly) {
                // Hide the pro button if user is premium
                proButton.setVisibility(View.GONE);
            } else {
                boolean isUserSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                if (!isUserSubscribedBiyearly) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            proButton.setOnClickListener(new View.OnClickListener() {@Override  public void onClick(View view){
                // Opens the subscription screen from the application context, while the dialog
                // stays open behind it.
                startActivity(new Intent(getApplicationContext(), SubsActivity.class));
            }});

            otherAppsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens a fixed developer page address in whatever app handles ACTION_VIEW for
                    // it.
                    browserIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(browserIntent);
                }

            });

            // show is the last step, so every listener and the pro button's visibility are set
            // before the user can touch the dialog.
            dialog.show();

        }
    }

}
