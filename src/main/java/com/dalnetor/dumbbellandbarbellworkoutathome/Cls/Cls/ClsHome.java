package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The home (overview) of a chain, after Est.Cls.C1.C1Act, Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13
 * and the ClsB ClaseNActivity... homes: header, title, subtitle, one row per exercise (name, GIF,
 * seconds; a tap opens DetailActCls), settings (buttonEditar), menu dialog, share, and a 10-second
 * countdown started by continuar that opens the first screen. Rows the layout has beyond the
 * list are hidden. Close and back open the back class (or, when it is null, just leave).
 * The banner is ClsAds'. A subclass gives data().
 */
public abstract class ClsHome extends ClsAds {

    //region DATOS (set by the subclass in data())
    /** R.layout.activity_clase, or a ClsB activity_clase_weider, _superset, _giantset, _weider_dos_musculos, _weider_varios_musculos. */
    protected int layout;
    protected int header;
    /** Title and subtitle strings (0: left as the layout has them). */
    protected int title, subtitle;
    /** musculo_1 and musculo_2 strings of the _weider_dos_musculos layout (0: none). */
    protected int muscle1, muscle2;
    protected final List<Integer> names = new ArrayList<>();
    protected final List<Integer> descs = new ArrayList<>();
    protected final List<String> gifs = new ArrayList<>();
    protected final List<String> videos = new ArrayList<>();
    protected final List<String> secs = new ArrayList<>();
    /** The first screen of the chain, and the screen close and back open (null: finish only). */
    protected Class<?> first, back;
    //endregion

    private ProgressBar progressBar;
    private TextView textView, textView2;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown length in ms, starting at 10000 (10 s). Ticks overwrite it, so a later start()
     * continues from where a pause left off.
     */
    private long timeRemaining = 10000;
    /** The countdown last built by start(), cancelled before a new one is built. */
    private CountDownTimer countDownTimer;
    /** Set when onStop paused a running countdown that onStart resumes. */
    private boolean resumeOnStart = false;

    /** Sets the fields above, through screen(), row() and chain(). */
    protected abstract void data();

    //region DATA HELPERS
    protected void screen(int layout, int header, int title, int subtitle) {
        this.layout = layout;
        this.header = header;
        this.title = title;
        this.subtitle = subtitle;
    }

    protected void muscles(int muscle1, int muscle2) {
        this.muscle1 = muscle1;
        this.muscle2 = muscle2;
    }

    /** One exercise row, in chain order. */
    protected void row(int name, int desc, String gif, String video, int seconds) {
        names.add(name);
        descs.add(desc);
        gifs.add(gif);
        videos.add(video);
        secs.add(String.valueOf(seconds));
    }

    protected void chain(Class<?> first, Class<?> back) {
        this.first = first;
        this.back = back;
    }
    //endregion

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        data();
        setContentView(layout);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(header);
        if (title != 0) {
            TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
            textViewTitulo.setText(title);
        }
        if (subtitle != 0) {
            TextView textViewDesc = (TextView) findViewById(R.id.desc);
            textViewDesc.setText(subtitle);
        }
        if (muscle1 != 0) {
            TextView musculo_1 = (TextView) findViewById(R.id.musculo_1);
            musculo_1.setText(muscle1);
            TextView musculo_2 = (TextView) findViewById(R.id.musculo_2);
            musculo_2.setText(muscle2);
        }

        //region EJERCICIOS
        for (int i = 1; ; i++) {
            String nn = (i < 10 ? "0" : "") + i;
            int rowId = id("layoutEjer" + nn);
            LinearLayout layoutEjer = rowId != 0 ? (LinearLayout) findViewById(rowId) : null;
            if (layoutEjer == null) {
                break;
            }
            if (i > names.size()) {
                // The layout has more exercise slots than this class fills.
                layoutEjer.setVisibility(View.GONE);
                continue;
            }
            final int k = i - 1;
            TextView text = (TextView) findViewById(id("text" + nn));
            text.setText(names.get(k));
            TextView sec = (TextView) findViewById(id("secs" + nn));
            sec.setText(secs.get(k));
            GifImageView view = (GifImageView) findViewById(id("gif" + nn));
            // If reading fails, that view stays blank and the screen still opens.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(gifs.get(k)));
                view.setBytes(bytes);
                view.startAnimation();
            } catch (IOException ex) {
            }
            layoutEjer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    isCanceled = true;
                    Intent intent = new Intent(ClsHome.this, DetailActCls.class);
                    intent.putExtra("titulo", getString(names.get(k)));
                    intent.putExtra("desc", getString(descs.get(k)));
                    intent.putExtra("gif", gifs.get(k));
                    intent.putExtra("video", videos.get(k));
                    startActivity(intent);
                }
            });
        }
        //endregion

        setUpBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leave();
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses. timeRemaining is kept, so play resumes after sharing.
                isPaused = true;
                Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                mIntent.setType("text/plain");
                mIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(mIntent, "Share with"));
            }
        });
        ImageView menu = (ImageView) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogMenu(ClsHome.this);
            }
        });

        ImageView editar = (ImageView) findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(mIntent);
            }
        });

        // The default preferences hold the "voz" and "pito" switches. Both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Each call builds a new CountDownTimer from timeRemaining and clears both flags, so the
     * same method serves as both start and resume.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // 10000 ms gives 100.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle, the first exercise's name, then the first screen. finishAffinity()
                // closes this activity and the ones below it in the task.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(names.get(0)));
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(ClsHome.this, first);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(getResources().getString(R.string.start2));
        }
    }

    /**
     * A running countdown pauses while the home is hidden, so it cannot open the first screen
     * from the background; onStart resumes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            start();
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

    /** Close and back: stop the countdown, finish, and open the back class if there is one. */
    private void leave() {
        isCanceled = true;
        finish();
        if (back != null) {
            startActivity(new Intent(getApplicationContext(), back));
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    /**
     * Building an instance shows the dialog at once: the Pro button (hidden for monthly
     * subscribers) opens SubsActivity, the other one the maker's page.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_menu);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
            }
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(mIntent);
                }
            });
            dialog.show();
        }
    }
}
