/*
 * Shows one workout-day screen: eight exercise rows, all filled with the same title, animated
 * asset and fixed "20" label, above a 10-second countdown that leads into the M1 screen. onCreate
 * binds the views, makes every row open a detail screen, shows a bottom ad banner unless a monthly
 * subscription flag is stored, and sets up text-to-speech and the control buttons. start() runs
 * the countdown. The isPaused and isCanceled flags are shared by the click handlers, onStop and
 * the timer's onTick, and any of them can stop the timer. timeRemaining carries the milliseconds
 * left, so the next start() resumes from there, and onStop/onStart together pause and restart a
 * countdown that was running when the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.C6ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno13 extends AppCompatActivity {

    /**
     * Handed to addTestDevice when setUpBottomBanner builds the ad request, so the matching device
     * is served test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file, opened with mode 0 (MODE_PRIVATE), that holds the
     * subscription flags; speech and whistle settings live elsewhere, in the default shared
     * preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Created and initialised in onCreate before any handler can queue speech through it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView,textView2;

    private SharedPreferences sharedPref;

    /**
     * Set by the pause button, the share button, every exercise row and onStop; cleared only by
     * start(). While it is true, the next tick cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back navigation and every exercise row; cleared only by start(). It
     * stops the timer the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000. Each running tick overwrites it, so a
     * paused or cancelled countdown resumes from the last value shown rather than from the full 10
     * seconds.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the subscription preference file again on every call; reads and writes go through the
     * application context, not the activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never written, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemcheck) {
        return getPreferenceObject().getBoolean(itemcheck, false);
    }

    public void saveSubscribeItemValueToPref(String itemcheck,
                                             boolean value) {
        // commit() writes synchronously on the calling thread and returns a success flag, which
        // this method discards.
        getPreferenceEditObject().putBoolean(itemcheck, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, turning the device does not recreate the activity, so the
        // countdown fields survive.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        final ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia17);

        final TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_25);

        final TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.z15);

        final TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.z15);

        final TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.z15);

        final TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.z15);

        final TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.z15);

        final TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.z15);

        final TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.z15);

        final TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.z15);

        // Each GIF view reads the whole asset into a byte array and starts it animating. When the
        // asset cannot be read, the IOException is caught, that view is left without an image and
        // the rest of onCreate goes on.
        final GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {

        }

        final GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {

        }
        final GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {

        }
        final GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {

        }
        final GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        // The duration labels are fixed text and are not tied to the countdown length in
        // timeRemaining.
        final TextView secs01 = (TextView)findViewById(R.id.secs01);
        secs01.setText("20");

        final TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("20");

        final TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("20");

        final TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("20");

        final TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("20");

        final TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("20");

        final TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("20");

        final TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("20");

        final LinearLayout layoutEjer01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout)findViewById(R.id.layoutEjer08);

        // The strings are resolved once here and held in final locals, so the anonymous click
        // listeners below can capture them.
        final String titu01 = getString(R.string.z15);
        final String des01 = getString(R.string.Desc_z15);

        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);

        final String titu03 = getString(R.string.z15);
        final String des03 = getString(R.string.Desc_z15);

        final String titu04 = getString(R.string.z15);
        final String des04 = getString(R.string.Desc_z15);

        final String titu05 = getString(R.string.z15);
        final String des05 = getString(R.string.Desc_z15);

        final String titu06 = getString(R.string.z15);
        final String des06 = getString(R.string.Desc_z15);

        final String titu07 = getString(R.string.z15);
        final String des07 = getString(R.string.Desc_z15);

        final String titu08 = getString(R.string.z15);
        final String des08 = getString(R.string.Desc_z15);

        // Each row sets both flags before opening the detail screen, so a running countdown
        // cancels itself on its next tick. Because isPaused is already true, onStop leaves
        // resumeOnStart false, and after returning the user must press continue, which resumes
        // from timeRemaining. The extras carry the title, the description, the asset name and a
        // video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        // The monthly flag alone decides the banner. When it is stored true, the banner is hidden
        // and no ad is requested; the nested checks only hide it again. When it is false,
        // setUpBottomBanner loads an ad.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as the progress values from onTick fall (100 down to
        // 0) it empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        textView2 = (TextView)findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // Initialised here with the activity, before start() or the pause button can queue any
        // message.
        ttsManager.init(this);
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Cancels through the flag, so a running timer stops on its next tick, then finishes and
        // opens the level screen, the same as onBackPressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), C6ActN3.class));
            }
        });
        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set. The countdown stops on its next tick and, since the flag
                // is already true when onStop runs, it stays paused after the chooser closes.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        final ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so the reference
                // does not need to be kept.
                DialogMenu dialogmenu = new DialogMenu(Clase6Nivel3Entreno13.this);
            }
        });
        final ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This opens settings without touching the flags. A countdown still running is
                // therefore caught by onStop, which pauses it and sets resumeOnStart, and onStart
                // restarts it when the user comes back.
                Intent settings = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(settings);
            }
        });
        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches. Both are read
        // with a default of true, so they are on until a value is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final ImageView  continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue always goes through start(), which both starts a fresh countdown and
                // resumes a paused one from timeRemaining.
                start();
            }
        });
        final ImageView  pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause message is spoken only when speech is on. Setting isPaused then makes
                // the timer cancel itself on its next tick, keeping the last tick's value in
                // timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and starts a fresh timer from timeRemaining with a 100 ms step, then
     * queues the start phrase. For example, after a pause at 6400 ms the new timer runs from 6400,
     * and a tick at that value shows "6" with progress 64.
     */
    private void start(){

        isPaused = false;
        isCanceled = false;
        long timer = timeRemaining;
        // The flags are checked on every 100 ms tick. Pausing, cancelling or opening a detail
        // screen stops the countdown on its next tick, and timeRemaining keeps the last value for
        // a later resume. A timer still running is cancelled before the new one starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timer, 100){
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates: 9950 ms shows "9", and the display reads 0 for
                    // the last 999 ms. Clearing textView2 removes the start prompt set in
                    // onCreate.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress unit per 100 ms: 10000 gives 100, 250 gives 2.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Updated only while running, so the value kept after a pause is the one from
                    // the last displayed tick.
                    timeRemaining = millisUntilFinished;
                }else{
                    // The timer cancels itself from inside the tick. The flags stay set until the
                    // next start() clears them.
                    cancel();
                }
            }
            public void onFinish() {
                // The whistle plays only when "pito" is on, and the exercise title is spoken only
                // when "voz" is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Clase6Nivel3Entreno13.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.z15);
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                // Opens M1 with no transition animation, then finishAffinity closes this activity
                // and those below it in the task with the same affinity, so back navigation from
                // M1 does not return here.
                Intent intent = new Intent(Clase6Nivel3Entreno13.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start phrase is queued after the timer has already begun counting.
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.start2);
            ttsManager.initQueue(msg);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click, so a later onStart does not restart the timer
        // again. performClick runs the continue listener, so the countdown resumes through start()
        // from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is running. One the user has already paused or cancelled
        // stays stopped after the screen returns. A running one is marked to resume, flagged as
        // paused and cancelled at once, without waiting for a tick.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The flag makes a running timer cancel on its next tick before the level screen is opened
        // in place of this one.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, C6ActN3.class));
    }

    /**
     * Called only when the monthly flag is false. The listener callbacks have no bodies, so load
     * and close events leave the screen as it is.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        // Resumes the banner's ad activity along with the activity; onPause below pauses it again.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is torn down.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so it can call the enclosing activity's startActivity and preference
     * helpers. All the work happens in the constructor, which builds the dialog, wires its buttons
     * and shows it.
     */
    public class DialogMenu {
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be closed with back or an outside touch as well as with buttonCerrar.
            // Its window background is transparent, so only the layout's own drawing shows.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_menu);

            final ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = (Button)dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = (Button)dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // As with the banner, only the monthly flag decides: when it is true, the upgrade
            // button is hidden.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription screen without dismissing the dialog.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the developer's store page with a generic view intent, leaving the
                    // choice of handler to the system.
                    Intent intent = new Intent( Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
}
