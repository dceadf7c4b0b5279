/*
 * Shows one workout day of eight exercises and runs a ten-second countdown before opening the next
 * workout screen. onCreate fills each row with a title, an animated GIF read from assets and a
 * fixed "35" label, and wires row taps to a detail screen along with close, share, menu, settings,
 * continue and pause buttons. start(), the tick callback, onStop and onStart share isPaused,
 * isCanceled, timeRemaining, countDownTimer and resumeOnStart, so pausing keeps the time left and
 * a later start() resumes from it. A bottom banner ad is requested only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase10ActivityEntreno17 extends AppCompatActivity {
    /**
     * Rotated 180 degrees in onCreate; its progress is tenths of a second remaining, so 10000 ms
     * gives 100 and 4300 ms gives 43.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds remaining once the countdown is ticking.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first tick clears it.
     */
    private TextView textView2;
    /**
     * Created and initialised in onCreate; it speaks the pause, start and finish messages when the
     * "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "voz" and "pito" switches, each read with a default of true;
     * assigned in onCreate before any button can reach start().
     */
    private SharedPreferences sharedPref;

    /**
     * Set by the pause button, the share button and exercise taps; the next tick sees it and
     * cancels the timer, leaving timeRemaining at its last stored value.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving for a detail screen, closing or pressing back; like isPaused it stops the
     * timer on the next tick, and either flag keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left, starting at 10000 (ten seconds); every live tick overwrites it so start()
     * can build a new timer from where the previous one stopped.
     */
    private long timeRemaining = 10000;
    /**
     * Null until the first start(); each start() cancels and replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it once the
     * activity is visible again.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the preferences file holding the subscription flags read by this screen and its menu
     * dialog.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Retrieve preference object
     *
     * @return
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; going through the application context gives the same
        // named file whichever activity calls this.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Retrieve Preference edit object
     *
     * @return
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call opens a new editor, so a value must be put and committed on the editor
        // returned by the same call, as saveSubscribeItemValueToPref does.
        return pref.edit();
    }

    /**
     * Check the basic plan item status from SharedPref
     *
     * @param itemName
     * @return
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A flag that was never written reads as false, so a user with no stored purchase is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Save the Basic plan item status to SharedPref
     *
     * @param itemName
     * @param subscribe
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean subscribe) {
        // commit() writes synchronously on the calling thread; its boolean success result is
        // discarded here.
        getPreferenceEditObject().putBoolean(itemName, subscribe).commit();
    }
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Hidden for monthly subscribers; otherwise loaded with an ad and sent the resume, pause and
     * destroy lifecycle calls.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_superset);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia24);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_9);

        // Each row's title resource feeds both the visible label and the string sent to the detail
        // screen, so the row text and the detail title always match.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.barra_m9_1);
        String titu01 = getString(R.string.barra_m9_1);
        String des01 = getString(R.string.Desc_barra_m9_1);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.barra_m9_6);
        String titu02 = getString(R.string.barra_m9_6);
        String des02 = getString(R.string.Desc_barra_m9_6);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.man_m9_8);
        String titu03 = getString(R.string.man_m9_8);
        String des03 = getString(R.string.Desc_man_m9_8);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.man_m9_5);
        String titu04 = getString(R.string.man_m9_5);
        String des04 = getString(R.string.Desc_man_m9_5);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.barra_m9_11);
        String titu05 = getString(R.string.barra_m9_11);
        String des05 = getString(R.string.Desc_barra_m9_11);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_7);
        String titu06 = getString(R.string.barra_m9_7);
        String des06 = getString(R.string.Desc_barra_m9_7);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.man_m9_10);
        String titu07 = getString(R.string.man_m9_10);
        String des07 = getString(R.string.Desc_man_m9_10);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.man_m9_6);
        String titu08 = getString(R.string.man_m9_6);
        String des08 = getString(R.string.Desc_man_m9_6);


        //GIF
        GifImageView gifImage01 = findViewById(R.id.gif01);
        // Each GIF is read whole from assets into a byte array and handed to its view before the
        // animation starts; if opening or reading throws IOException it is swallowed, that row
        // shows no animation and the remaining rows still load. The asset names here must match
        // the "gif" extras passed in the row handlers below.
        InputStream is01 = null;
        try {
            is01 = getAssets().open("barra_m9_1.gif");
            byte[] bytes01 = IOUtils.toByteArray(is01);
            gifImage01.setBytes(bytes01);
            gifImage01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage02 = findViewById(R.id.gif02);
        InputStream is02 = null;
        try {
            is02 = getAssets().open("barra_m9_6.gif");
            byte[] bytes02 = IOUtils.toByteArray(is02);
            gifImage02.setBytes(bytes02);
            gifImage02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage03 = findViewById(R.id.gif03);
        InputStream is03 = null;
        try {
            is03 = getAssets().open("man_m9_8.gif");
            byte[] bytes03 = IOUtils.toByteArray(is03);
            gifImage03.setBytes(bytes03);
            gifImage03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage04 = findViewById(R.id.gif04);
        InputStream is04 = null;
        try {
            is04 = getAssets().open("man_m9_5.gif");
            byte[] bytes04 = IOUtils.toByteArray(is04);
            gifImage04.setBytes(bytes04);
            gifImage04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage05 = findViewById(R.id.gif05);
        InputStream is05 = null;
        try {
            is05 = getAssets().open("barra_m9_11.gif");
            byte[] bytes05 = IOUtils.toByteArray(is05);
            gifImage05.setBytes(bytes05);
            gifImage05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage06 = findViewById(R.id.gif06);
        InputStream is06 = null;
        try {
            is06 = getAssets().open("barra_m9_7.gif");
            byte[] bytes06 = IOUtils.toByteArray(is06);
            gifImage06.setBytes(bytes06);
            gifImage06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage07 = findViewById(R.id.gif07);
        InputStream is07 = null;
        try {
            is07 = getAssets().open("man_m9_10.gif");
            byte[] bytes07 = IOUtils.toByteArray(is07);
            gifImage07.setBytes(bytes07);
            gifImage07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifImage08 = findViewById(R.id.gif08);
        InputStream is08 = null;
        try {
            is08 = getAssets().open("man_m9_6.gif");
            byte[] bytes08 = IOUtils.toByteArray(is08);
            gifImage08.setBytes(bytes08);
            gifImage08.startAnimation();
        } catch (IOException ignored) {
        }
        //sets

        TextView temporal = findViewById(R.id.secs01);
        // All eight rows get the same fixed "35" label; these texts are not linked to the
        // countdown, which runs from timeRemaining.
        temporal.setText("35");
        TextView temporal02 = findViewById(R.id.secs02);
        temporal02.setText("35");
        TextView temporal03 = findViewById(R.id.secs03);
        temporal03.setText("35");
        TextView temporal04 = findViewById(R.id.secs04);
        temporal04.setText("35");
        TextView temporal05 = findViewById(R.id.secs05);
        temporal05.setText("35");
        TextView temporal06 = findViewById(R.id.secs06);
        temporal06.setText("35");
        TextView temporal07 = findViewById(R.id.secs07);
        temporal07.setText("35");
        TextView temporal08 = findViewById(R.id.secs08);
        temporal08.setText("35");
        //*********
        //Click de los ejercicios

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        //ejer1
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before leaving makes the next tick cancel the timer and makes
                // onStop skip the automatic resume, so on return the countdown stays stopped until
                // continue is tapped.
                isPaused = true;
                isCanceled = true;
                // The detail screen receives the title, the description, the same GIF asset name
                // loaded for this row and a video identifier, under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "barra_m9_1.gif");
                intent.putExtra("video", "BcYNMC6P5To");
                startActivity(intent);
            }
        });
        //ejer2
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m9_6.gif");
                intent.putExtra("video", "r8hVOsK1aas");
                startActivity(intent);
            }
        });
        //ejer3
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m9_8.gif");
                intent.putExtra("video", "mHP-xpV4-7M");
                startActivity(intent);
            }
        });
        //ejer4
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "man_m9_5.gif");
                intent.putExtra("video", "SvMKXlMRVh0");
                startActivity(intent);
            }
        });
        //ejer5
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m9_11.gif");
                intent.putExtra("video", "QIEisJxSt9g");
                startActivity(intent);
            }
        });
        //ejer6
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m9_7.gif");
                intent.putExtra("video", "SMvzBHcu_UI");
                startActivity(intent);
            }
        });
        //ejer7
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m9_10.gif");
                intent.putExtra("video", "8xUcnn-GH7U");
                startActivity(intent);
            }
        });
        //ejer8
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno17.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m9_6.gif");
                intent.putExtra("video", "n9V9yrCnZoc");
                startActivity(intent);
            }
        });

        //**********
        /*BANNERS */
        //Instantiate banner ad objects
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides whether an ad is requested: when true the banner is
        // hidden, and the biyearly and yearly flags are read only inside that branch, where they
        // set the same hidden state.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Create ad request
            setUpBottomBanner();
        }
        /* ENDS */
        //FUNCIÓN DEL TEMPORIZADOR
        // Init Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the direction opposite to its default
        // fill as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The first live tick replaces this prompt with an empty string.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // Initialised here so the engine exists before any button or timer callback queues speech.
        ttsManager.init(Clase10ActivityEntreno17.this);
        /*Fin*/
        ImageView myButtonClose = findViewById(R.id.buttonClose);
        myButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing before starting the class list means pressing back there does not
                // return to this countdown; isCanceled stops a running timer on its next tick.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), ClaseB_10Activity.class);
                startActivity(intent);
            }
        });
        ImageView myButtonShare = findViewById(R.id.buttonShare);
        myButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isPaused stops the timer on its next tick and keeps onStop from
                // scheduling a resume, so after sharing the countdown waits for continue.
                isPaused = true;
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //abre cuadro dialogo menu
        ImageView myButtonMenu = findViewById(R.id.buttonMenu);
        myButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The menu object is not kept; its constructor builds and shows the dialog, which
                // then lives on its own until dismissed.
                new Clase10ActivityEntreno17.DialogMenu(Clase10ActivityEntreno17.this);
            }
        });
        ImageView myButtonEditar = findViewById(R.id.buttonEditar);
        myButtonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Settings is opened without pausing; if this activity stops meanwhile, onStop
                // halts a running countdown and onStart restarts it on return.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });
        //SharedPreferences de sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView myButtonCont = findViewById(R.id.continuar);
        myButtonCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resumes from timeRemaining; onStart also reaches this listener through
                // performClick.
                start();
            }
        });
        ImageView myButtonPausa = findViewById(R.id.pausa);
        myButtonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The spoken pause message is queued only when the "voz" switch is on; the pause
                // itself happens either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String message2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message2);
                }
                // The timer is not cancelled here; the next tick, due within the 100 ms interval,
                // sees the flag and cancels it.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    private void start() {
        // Clearing both flags lets ticks update the display again; the previous timer is cancelled
        // first so two timers never write timeRemaining at the same time.
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Built from the time left, so a countdown paused at 6300 ms restarts as a 6300 ms timer
        // whose first tick shows 6 seconds and progress 63.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            //100 ms tick interval
            public void onTick(long millisUntilFinished) {
                // A tick arriving after a pause or cancel stops the timer from inside its own
                // callback and leaves timeRemaining and the display unchanged.
                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    // Clears the start prompt once counting is visible; the seconds shown are
                    // floored by integer division, so 9999 ms shows 9.
                    textView2.setText("");
                    //Set the progressbar values
                    /* milliseconds to tenths of a second */
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Stored on every live tick so a pause resumes from the last displayed time
                    // instead of ten seconds.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and voice each follow their own preference, both on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Clase10ActivityEntreno17.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the title of the first exercise in the list.
                    String text = getResources().getString(R.string.barra_m9_1);
                    ttsManager.initQueue(text);
                }
                //Do something when count down finished
                progressBar.setProgress(0);
                // Opens the workout screen with no transition animation; finishAffinity then
                // closes this activity together with those below it in the task that share its
                // affinity, so back does not lead here.
                Intent intent = new Intent(Clase10ActivityEntreno17.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start announcement is queued after the timer is already running, so speech and ticks
        // start together.
        if (sharedPref.getBoolean("voz", true)) {
            String message2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(message2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before the click so a later onStart does not resume again unless onStop has set
        // it anew.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue button's listener, which calls start() with the timeRemaining
            // saved at the last tick.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a created, running countdown that is neither paused nor cancelled is halted and
        // flagged for resume; a countdown the user paused stays paused after returning.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the countdown is marked cancelled, this screen
        // finishes and the class list opens in its place.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, ClaseB_10Activity.class);
        startActivity(intent);
    }

    /**
     * Building one shows a menu dialog with close, upgrade and other-apps buttons; nothing else
     * about it is kept.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it as well as the close icon.
            dialog.setCancelable(true);
            // The window background is made transparent so only the custom layout's own drawing
            // shows around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);


            final ImageView cancel = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            cancel.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Uses the same monthly flag as the banner: subscribers do not see the upgrade button.
            boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
            if (isMonthlySubscribed) {
                buttonPro.setVisibility(View.GONE);
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens a store page through whichever app handles ACTION_VIEW for that
                    // address.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(i);
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false; builds a request that registers DEVICE_ID as a
     * test device, starts loading, and then attaches a listener whose loaded and closed callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        //Create ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load ad
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                        }

                                        @Override
                                        public void onAdClosed() {
                                        }
                                    }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume lets the banner restart its ad work when the activity returns to the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity stops its ad work while the screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources when the activity itself is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
