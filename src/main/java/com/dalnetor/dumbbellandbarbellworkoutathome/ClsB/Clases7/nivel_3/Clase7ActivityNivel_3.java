/*
 * Shows a level-3 routine screen that lists nine exercises. Each one has a title, an animated GIF
 * read from the app's assets, a fixed "35" seconds label, and a tap target that opens DetailActCls
 * with that exercise's data. A 10-second countdown, started from the continue button, drives a
 * progress bar and a timer label. When it runs out, it plays an optional whistle, speaks the first
 * exercise name and replaces the task's activities with MainActivity1. The countdown is steered
 * only through the isPaused and isCanceled flags: the next tick cancels the timer, and start()
 * rebuilds it from the saved timeRemaining. onStop and onStart pause and resume a running
 * countdown through resumeOnStart, and subscription flags decide whether the ad banner loads and
 * whether the menu's pro button shows.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase7ActivityNivel_3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; start(), onFinish and the pause button hand their
     * spoken strings to it only when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share and exercise-detail taps and by onStop, and cleared only by start().
     * While true, the next tick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back press and exercise-detail taps, and cleared only by start().
     * It stops the countdown like isPaused does, and it also keeps onStop from arranging an
     * automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Names the private preferences file (mode 0 is Context.MODE_PRIVATE) that holds the
     * subscription flags. It is separate from the default preferences, which hold the "voz" and
     * "pito" sound settings read later.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription id that was never stored counts as not
     * subscribed and the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id, false);
    }
    /**
     * commit() writes synchronously and returns whether the write succeeded; that result is not
     * used here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value){
        getPreferenceEditObject().putBoolean(id, value).commit();
    }



    /**
     * Milliseconds left in the countdown, starting at 10000 (ten seconds). onTick overwrites it on
     * every running tick, so a later start() continues from where the last timer stopped rather
     * than from ten seconds.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart knows to continue
     * it.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_giantset);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.TipoRutina3);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_TipoRutina3);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.man_m6_13);

        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.man_m6_7);

        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);


        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.barra_m6_8);

        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.barra_m6_1);

        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.barra_m6_4);

        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.man_m6_6);

        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.man_m6_9);

        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.man_m6_5);


        // Each GIF view gets the whole asset read into a byte array before its animation starts.
        // If an asset can't be opened or read, the IOException is swallowed, that view is left
        // without bytes, and onCreate goes on to the remaining views.
        GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open("man_m6_13.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
        byte[] bytes2 = null;
        try {
            bytes2 = IOUtils.toByteArray(getAssets().open("man_m6_7.gif"));
            gif02.setBytes(bytes2);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
        byte[] bytes3 = null;
        try {
            bytes3 = IOUtils.toByteArray(getAssets().open("man_m6_3.gif"));
            gif03.setBytes(bytes3);
            gif03.startAnimation();
        } catch (IOException ex) {
        }


        GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
        byte[] bytes4 = null;
        try {
            bytes4 = IOUtils.toByteArray(getAssets().open("barra_m6_8.gif"));
            gif04.setBytes(bytes4);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
        byte[] bytes5 = null;
        try {
            bytes5 = IOUtils.toByteArray(getAssets().open("barra_m6_1.gif"));
            gif05.setBytes(bytes5);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
        byte[] bytes6 = null;
        try {
            bytes6 = IOUtils.toByteArray(getAssets().open("barra_m6_4.gif"));
            gif06.setBytes(bytes6);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
        byte[] bytes7 = null;
        try {
            bytes7 = IOUtils.toByteArray(getAssets().open("man_m6_6.gif"));
            gif07.setBytes(bytes7);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
        byte[] bytes8 = null;
        try {
            bytes8 = IOUtils.toByteArray(getAssets().open("man_m6_9.gif"));
            gif08.setBytes(bytes8);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = (GifImageView)findViewById(R.id.gif09);
        byte[] bytes9 = null;
        try {
            bytes9 = IOUtils.toByteArray(getAssets().open("man_m6_5.gif"));
            gif09.setBytes(bytes9);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        // All nine seconds labels get the same literal "35"; they are display text only and do not
        // feed the countdown, which always uses timeRemaining.
        TextView desc01 = (TextView) findViewById(R.id.secs01);
        desc01.setText("35");


        TextView desc02 = (TextView) findViewById(R.id.secs02);
        desc02.setText("35");

        TextView desc03 = (TextView) findViewById(R.id.secs03);
        desc03.setText("35");

        TextView desc04 = (TextView) findViewById(R.id.secs04);
        desc04.setText("35");

        TextView desc05 = (TextView) findViewById(R.id.secs05);
        desc05.setText("35");

        TextView desc06 = (TextView) findViewById(R.id.secs06);
        desc06.setText("35");

        TextView desc07 = (TextView) findViewById(R.id.secs07);
        desc07.setText("35");

        TextView desc08 = (TextView) findViewById(R.id.secs08);
        desc08.setText("35");

        TextView desc09 = (TextView) findViewById(R.id.secs09);
        desc09.setText("35");


        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        final LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);


        // Titles and descriptions are resolved once here and captured by the click listeners
        // below, so each listener sends the same text shown in its row.
        final String  titu01 = getString(R.string.man_m6_13);
        final String  des01 = getString(R.string.Desc_man_m6_13);

        final String  titu02 = getString(R.string.man_m6_7);
        final String  des02 = getString(R.string.Desc_man_m6_7);

        final String  titu03 = getString(R.string.man_m6_3);
        final String  des03 = getString(R.string.Desc_man_m6_3);

        final String  titu04 = getString(R.string.barra_m6_8);
        final String  des04 = getString(R.string.Desc_barra_m6_8);

        final String  titu05 = getString(R.string.barra_m6_1);
        final String  des05 = getString(R.string.Desc_barra_m6_1);

        final String  titu06 = getString(R.string.barra_m6_4);
        final String  des06 = getString(R.string.Desc_barra_m6_4);

        final String  titu07 = getString(R.string.man_m6_6);
        final String  des07 = getString(R.string.Desc_man_m6_6);

        final String  titu08 = getString(R.string.man_m6_9);
        final String  des08 = getString(R.string.Desc_man_m6_9);

        final String  titu09 = getString(R.string.man_m6_5);
        final String  des09 = getString(R.string.Desc_man_m6_5);

        // Every row listener follows one pattern: it sets both flags, then sends DetailActCls the
        // title, description, GIF asset name and a video id. The keys are "titulo", "desc", "gif"
        // and "video", and the GIF name matches the asset loaded for that row above.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops a running countdown on its next tick. Because isPaused
                // is already true when onStop runs, no automatic resume is arranged, so the user
                // must press continue after coming back.
                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu01);
                mBundle.putString("desc", des01);
                mBundle.putString("gif", "man_m6_13.gif");
                mBundle.putString("video", "eYD9KZj9yP8");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu02);
                mBundle.putString("desc", des02);
                mBundle.putString("gif", "man_m6_7.gif");
                mBundle.putString("video", "AETP48Un85M");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu03);
                mBundle.putString("desc", des03);
                mBundle.putString("gif", "man_m6_3.gif");
                mBundle.putString("video", "OARzmxR_B08");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu04);
                mBundle.putString("desc", des04);
                mBundle.putString("gif", "barra_m6_8.gif");
                mBundle.putString("video", "w8tq3-9aLWc");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu05);
                mBundle.putString("desc", des05);
                mBundle.putString("gif", "barra_m6_1.gif");
                mBundle.putString("video", "sZkBV9rtU_k");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu06);
                mBundle.putString("desc", des06);
                mBundle.putString("gif", "barra_m6_4.gif");
                mBundle.putString("video", "gOW7JYrP3xw");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu07);
                mBundle.putString("desc", des07);
                mBundle.putString("gif", "man_m6_6.gif");
                mBundle.putString("video", "ydrrNlJvLlM");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu08);
                mBundle.putString("desc", des08);
                mBundle.putString("gif", "man_m6_9.gif");
                mBundle.putString("video", "AHwg8nLmpSs");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent mIntent = new Intent(Clase7ActivityNivel_3.this, DetailActCls.class);

                Bundle mBundle = new Bundle();
                mBundle.putString("titulo", titu09);
                mBundle.putString("desc", des09);
                mBundle.putString("gif", "man_m6_5.gif");
                mBundle.putString("video", "oDUJ_NeYJXw");

                mIntent.putExtras(mBundle);

                startActivity(mIntent);
            }
        });


        //  RESTORE SUBSCRIPTION ITEM FROM PREF
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; otherwise setUpBottomBanner
        // loads an ad. The biyearly and yearly flags are read only inside the monthly branch,
        // where the banner is already hidden, so on their own they do not hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Show the AdView
            setUpBottomBanner();

        }




        // The progress bar is rotated 180 degrees, so its fill is drawn from the opposite end
        // while the countdown lowers the progress value.
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // The second timer label shows the start prompt until the first running tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        // isCanceled makes any running countdown cancel on its next tick, and it keeps onStop from
        // scheduling a resume. The activity then finishes and MainActivity is launched.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isCanceled = true;
                finish();

                Intent MM = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(MM);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Only isPaused is set, so a running countdown stops. Because the flag is already true
        // when onStop runs, the countdown is not resumed automatically after the share chooser
        // closes.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //background mode for pause
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                //dicha acción podemos realizarla abriendo la ventana de dialogo "Share with" mediante
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView btnShowPopupMenu = (ImageView) findViewById(R.id.buttonMenu);
        btnShowPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = Clase7ActivityNivel_3.this;
                // Constructing DialogMenu is all that is needed, because its constructor builds
                // the dialog and ends by showing it.
                DialogMenu dialogMenu = new DialogMenu(context);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        // The timer flags are not touched here. If a countdown is running, onStop pauses it while
        // the settings screen is open, and onStart resumes it on return.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent EDT = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(EDT);

            }
        });

        // Default preferences hold the sound settings: "voz" for spoken prompts and "pito" for the
        // whistle, both treated as on when the key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both a first start and a resume after pausing go through start(), which uses
                // whatever timeRemaining the last timer left behind.
                start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //background mode for pause
                if (sharedPref.getBoolean("voz", true)) {

                    String st = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(st);

                }

                isPaused = true;
            }
        });


        onNewIntent(getIntent());
    }



    /**
     * Rebuilds the countdown from timeRemaining, so repeated calls resume rather than restart. For
     * example, pausing with 6400 ms left makes the next call create a 6400 ms timer.
     */
    private void start() {

        // The flags must be cleared before the new timer exists; otherwise its first tick would
        // see the old pause or cancel state and stop it at once.
        isPaused = false;
        isCanceled = false;

        // Initialize a new CountDownTimer instance
        if (countDownTimer != null) {
            // Cancelling the previous timer keeps two timers from ticking together. Two timers
            // would both overwrite timeRemaining and could each reach onFinish and launch
            // MainActivity1 twice.
            countDownTimer.cancel();
        }
        // The timer ticks every 100 ms, which matches the progress scale computed in onTick.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Every control that should stop it only sets isPaused or isCanceled, and the next
                // tick (at most 100 ms later) calls cancel() here, so onFinish is not reached.
                if(!isPaused&&!isCanceled){
                    //started timer
                    textView.setText(""+millisUntilFinished / 1000);

                    textView2.setText("");

                    // Progress is the remaining time in tenths of a second. With 7350 ms left it
                    // is 73, and a full 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished/100);
                    progressBar.setProgress(progress);

                    //save the time remaining
                    timeRemaining = millisUntilFinished;
                }
                else{
                    //stop timer
                    cancel();
                }
            }

            //do something when timer finish completely
            public void onFinish() {
                // The whistle plays unless "pito" was stored as false; a missing key counts as on.
                if(sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // The spoken text is always the first exercise's name, regardless of which row
                    // the user opened earlier.
                    String st = getResources().getString(R.string.man_m6_13);
                    ttsManager.initQueue(st);

                }
                // call the next activity
                progressBar.setProgress(0);
                // MainActivity1 is started with no transition animation. finishAffinity then
                // finishes this activity and the ones below it in the task that share its
                // affinity, so back does not return to this countdown.
                Intent MMM = new Intent(Clase7ActivityNivel_3.this, MainActivity1.class);
                startActivity(MMM);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // The start announcement is queued after the timer has been created and started, so the
        // voice and the first ticks begin together.
        if (sharedPref.getBoolean("voz", true)) {

            String st = getResources().getString(R.string.start2);
            ttsManager.initQueue(st);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click, so a later onStart without a new onStop does not
        // restart the timer again. performClick reaches start() through the continue listener, the
        // same path as a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted. It is skipped before the first
        // start (timer null) and after a pause, cancel or detail tap, which already set a flag and
        // therefore get no automatic resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            // isPaused is set as well as cancelling directly, so that a tick still in progress
            // takes the stop branch and leaves the saved timeRemaining alone.
            isPaused = true;
            countDownTimer.cancel();
        }
    }


    @Override
    public void onBackPressed() {
        // Like the close button, this cancels any countdown and prevents a resume, then finishes
        // and opens MainActivity instead of the default back behaviour.
        isCanceled = true;
        finish();

        Intent MMM = new Intent(this, MainActivity.class);
        startActivity(MMM);
    }



    /**
     * Builds, wires and shows the menu dialog entirely in its constructor. It reads subscription
     * flags through the enclosing activity, and its buttons start activities from the enclosing
     * activity's context.
     */
    public class DialogMenu{
        DialogMenu(Context context){
            //custom alertDialog
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView; Android rejects window
            // feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout itself
            // show instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            //hook up close button
            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);
            final Button btnGetPro = (Button) dialog.findViewById(R.id.buttonPro);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //show or hide pro button
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                // The pro button is hidden only when the monthly flag is true. The biyearly and
                // yearly reads in the other branch do not change its visibility, so it stays
                // visible there.
                btnGetPro.setVisibility(View.GONE);

            } else {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }


            // The pro button opens SubsActivity; the dialog stays open behind it until the user
            // closes it.
            btnGetPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent SUB = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(SUB);

                }
            });

            //Another Apps
            btnOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button opens a store page through an ACTION_VIEW intent, letting the
                    // system choose the app that handles the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            // setCancelable(true) above lets a back press or an outside touch dismiss the dialog,
            // in addition to the close button.
            dialog.show();
        }
    }

    //                         Ad - Banners

    private void setUpBottomBanner() {
        // Get a Request Object
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only from onCreate's non-subscribed branch, so the banner loads at most once per
        // activity instance. The listener attached after loadAd has empty callbacks and does not
        // change what is shown.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // AdView
        if (mBottomBanner != null) {
            // The AdView is resumed and paused together with the activity. The null checks cover
            // the case where the banner view was not found in the layout.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Only the ad view is paused here. A running countdown is paused in onStop and
        // continued in onStart.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The AdView is destroyed together with the activity, so the banner stops working
            // after this point.
            mBottomBanner.destroy();
        }
    }

}
