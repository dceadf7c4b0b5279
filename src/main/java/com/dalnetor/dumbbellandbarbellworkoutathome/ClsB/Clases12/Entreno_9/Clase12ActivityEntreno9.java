/*
 * Shows one day's workout page: eight exercise rows, each with a title, an animated GIF read from
 * the assets and a fixed 35 label, plus a countdown of timeRemaining milliseconds before the
 * session starts. Tapping a row opens DetailActCls with that exercise's title, description, GIF
 * name and video id, and the header buttons close, share, open a menu dialog or open settings. The
 * countdown is driven by start() and two flags, isPaused and isCanceled, which other handlers set
 * so that the running timer cancels itself on its next tick. onStop and onStart use resumeOnStart
 * to stop the countdown while the activity is out of view and restart it on return. When the
 * countdown ends it may play a whistle and speak, then opens MainActivity1 and finishes this
 * activity along with those beneath it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase12ActivityEntreno9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created and initialised in onCreate, then used for the spoken cues whenever the voz
     * preference is on.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by the pause button, the exercise rows, the share button and onStop. Each timer tick
     * checks it and cancels the timer when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set on the exit paths and by the exercise rows. It has the same effect on ticks as isPaused,
     * and it also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 and is overwritten on every tick that
     * runs, so a later start() continues from the last ticked value rather than from the
     * beginning.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running timer and the next onStart, which
     * clears it and restarts the countdown.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView,textView2;
    /**
     * Default preferences, read for the voz and pito switches. Both switches count as on when the
     * key is unset.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is read
     * whichever component calls this.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait avoids a rotation-driven recreation, which would rebuild
        // timeRemaining and the flags from their initial values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_weider_varios_musculos);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia12);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.musculo_14);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.man_m1_1);

        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_1);

        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.man_m6_3);

        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_14);

        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.man_m3_6);

        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_4);

        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.man_m2_1);

        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.man_m8_1);

        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);

        // Each GIF is read fully into memory and handed to the view as bytes. An IOException, such
        // as a missing asset, is caught with no action, so that view stays unanimated while the
        // rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open("man_m1_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {}

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);

        try {
            InputStream inputStream = getAssets().open("barra_m3_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();

        } catch (IOException e) {}

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);

        try {
            InputStream inputStream = getAssets().open("man_m6_3.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {}

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);

        try {
            InputStream inputStream = getAssets().open("barra_m7_14.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {}

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);

        try {
            InputStream inputStream = getAssets().open("man_m3_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {}

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);

        try {
            InputStream inputStream = getAssets().open("barra_m9_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {}

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);

        try {
            InputStream inputStream = getAssets().open("man_m2_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {}

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);

        try {
            InputStream inputStream = getAssets().open("man_m8_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {}

        // All eight exercises show the same literal 35. The timer neither reads nor changes this
        // value.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("35");

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // These strings are resolved once here and captured as finals by the row click listeners
        // below.
        final String titu01 = getString(R.string.man_m1_1);
        final String des01 = getString(R.string.Desc_man_m1_1);

        final String titu02 = getString(R.string.barra_m3_1);
        final String des02 = getString(R.string.Desc_barra_m3_1);

        final String titu03 = getString(R.string.man_m6_3);
        final String des03 = getString(R.string.Desc_man_m6_3);

        final String titu04 = getString(R.string.barra_m7_14);
        final String des04 = getString(R.string.Desc_barra_m7_14);

        final String titu05 = getString(R.string.man_m3_6);
        final String des05 = getString(R.string.Desc_man_m3_6);

        final String titu06 = getString(R.string.barra_m9_4);
        final String des06 = getString(R.string.Desc_barra_m9_4);

        final String titu07 = getString(R.string.man_m2_1);
        final String des07 = getString(R.string.Desc_man_m2_1);

        final String titu08 = getString(R.string.man_m8_1);
        final String des08 = getString(R.string.Desc_man_m8_1);

        // Each row listener sets both flags before leaving, so a running countdown cancels on its
        // next tick. onStop then finds the flags set and schedules no resume, so the user must
        // press start again after returning. The gif extra is the asset file name, the same one
        // loaded above for this row.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m1_1.gif");
                intent.putExtra("video", "aVGlkS5OG_o");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m3_1.gif");
                intent.putExtra("video", "UXKtMxFOe6M");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m6_3.gif");
                intent.putExtra("video", "OARzmxR_B08");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m7_14.gif");
                intent.putExtra("video", "kP3lsV51r_w");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m3_6.gif");
                intent.putExtra("video", "L47_4VQyXho");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m9_4.gif");
                intent.putExtra("video", "qIvyeeHmMRQ");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m2_1.gif");
                intent.putExtra("video", "EsdA3JnQwq8");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno9.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m8_1.gif");
                intent.putExtra("video", "pepNEunDZx4");
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly subscription decides whether the banner is loaded
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {

            // Only this branch builds an ad request. With the monthly flag set, the banner is
            // hidden instead and never loaded.
            setUpBottomBanner();

        } else {
            // The nested biyearly and yearly checks below only set the same GONE state again, so
            // visibility here depends on the monthly flag alone.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored. onTick lowers its progress as the
        // countdown runs.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // The second label shows the start text until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The manager is initialised with this activity before any handler below can queue speech.
        ttsManager.init(this);

        ImageView buttonSalir = (ImageView) findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting only isCanceled is enough for onTick to cancel and for onStop to skip
                // the resume. finish() is called first, and startActivity still runs from this
                // activity's context.
                isCanceled = true;
                finish();
                Intent home = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(home);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only isPaused is set here. The timer cancels on its next tick, and onStop,
                // seeing the flag, schedules no resume, so the countdown stays stopped after the
                // chooser closes until start is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String textMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, and the object is
                // not kept.
                new DialogMenu(Clase12ActivityEntreno9.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This listener leaves the flags untouched. If the timer is running, onStop
                // records resumeOnStart and onStart restarts the timer from timeRemaining when the
                // user comes back.
                Intent intent = new Intent (getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                start();
            }
        });

        ImageView buttonTimer = (ImageView) findViewById(R.id.pausa);
        buttonTimer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The spoken cue is queued before the flag is set. The timer is not cancelled
                // here; it stops on its next tick when onTick sees isPaused, and tapping start
                // resumes from the last ticked timeRemaining.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                    isPaused = true;
                }

        });

        // This class does not override onNewIntent, so the launching intent goes to the inherited
        // implementation.
        onNewIntent(getIntent());
    }

    /**
     * Each call clears both flags, cancels the old timer and starts a new one from the remaining
     * time.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // For example, if the last tick before a pause reported 6200 ms, a restart counts down
        // from 6200 ms, not from 10000.
        long timeInMiliseconds = timeRemaining;

        // Cancelling first keeps two timers from both writing timeRemaining and both reaching
        // onFinish when start is pressed twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeInMiliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A new start cancels the timer held in countDownTimer; otherwise this check
                // cancels it, on the first tick after a flag is set.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 9950 ms shows 9, and the label reads 0 during
                    // the last second.
                    textView.setText("" + (millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress counts tenths of a second left: 7340 ms gives 73, and the initial
                    // 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Only ticks that pass the flag check update this value, so the value kept is
                    // the last one shown before a pause or cancel.
                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // pito controls the whistle and voz the spoken cue, and both default to on.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true) == true) {
                    // The spoken text is the same string as the first exercise row's title.
                    String work = getResources().getString(R.string.man_m1_1);
                    ttsManager.initQueue(work);;
                }
                progressBar.setProgress(0);

                // MainActivity1 is started before finishAffinity(), which closes this activity and
                // the ones below it in the task that share its affinity, so going back from the
                // next screen does not return here. overridePendingTransition(0, 0) suppresses the
                // switch animation.
                Intent intent = new Intent(Clase12ActivityEntreno9.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // The start cue is queued after the timer begins, on every call, including automatic
        // resumes triggered from onStart.
        if (sharedPref.getBoolean("voz", true) == true) {
            String go = getResources().getString(R.string.start2);
            ttsManager.initQueue(go);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // performClick runs the start view's listener, which calls start() with the saved
        // timeRemaining. resumeOnStart is cleared first, so a later onStart with no interrupted
        // timer does nothing.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted; if the user had paused or left
        // through a row, the flags are already set and no resume is scheduled. isPaused is also
        // set, so a tick already queued cancels rather than updating the views.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // isCanceled stops any pending tick from updating the views. MainActivity is then started
        // explicitly rather than falling back to super.onBackPressed().
        isCanceled = true;

        finish();
        startActivity(new Intent(Clase12ActivityEntreno9.this, MainActivity.class));
    }

    /**
     * Declared as an inner, non-static class so its listeners can call the outer activity's
     * preference helpers and startActivity. It keeps no state beyond the dialog built in its
     * constructor.
     */
    public class DialogMenu {
        DialogMenu (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replacing the window background with a transparent drawable removes the default
            // dialog frame, so only the inflated layout draws.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The Pro button is hidden only when the monthly flag is true. With monthly false it
            // stays visible whatever the biyearly and yearly flags hold, because the inner checks
            // take no action.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false) {
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) { }
                }
            } else {
                buttonPro.setVisibility(View.GONE);
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The application context starts SubsActivity here, while the store link below
                    // uses the activity's own startActivity.
                    Intent intent = new Intent(getApplicationContext(), SubsActivity.class);
                    startActivity(intent);
                }
            });

            buttonApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(browse);
                }
            });
            // The dialog is cancelable, so back or an outside tap dismisses it as well as the
            // close image.
            dialog.show();
        }
    }

    /**
     * Loading starts before the listener is attached. Both listener callbacks are empty, so load
     * results have no effect on this screen.
     */
    private void setUpBottomBanner() {

        // DEVICE_ID is registered on the builder through addTestDevice before the request is
        // built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();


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

        super.onResume();
        // Forwards the activity's resume to the AdView. This still happens when the banner was
        // hidden without being loaded, and the null check covers a layout with no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the AdView while the activity is not in the foreground stops its extra
        // processing until onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the ad view once the activity is torn down. This runs after super.onDestroy().
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
