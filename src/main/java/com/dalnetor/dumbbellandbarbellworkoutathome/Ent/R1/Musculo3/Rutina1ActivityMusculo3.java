/*
 * Shows one muscle group's routine screen: ten exercise rows, each opening its own exercise
 * activity, plus a round checkbox per row whose ticked state is kept in the private "spWords"
 * preferences file. Subscription flags in a second file, PREF_FILE, decide whether the bottom ad
 * banner is loaded or hidden and which options menu is inflated. onCreate does the wiring in a
 * fixed order: banner, toolbar, header texts and images, row click listeners, then for each
 * checkbox a restore step followed by a listener that saves changes. The activity forwards its
 * resume, pause and destroy callbacks to the banner view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R10M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R1M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R2M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R3M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R4M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R5M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R6M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R7M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R8M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R9M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Acts as the click listener for all ten rows itself, so onClick tells the rows apart by view id
 * instead of using one listener object per row.
 */
public class Rutina1ActivityMusculo3 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set as the support action bar in onCreate, which is what lets the Up arrow reach
     * onOptionsItemSelected as android.R.id.home.
     */
    private Toolbar mToolBar;

    /**
     * Tappable rows Button1 to Button10; row N starts activity RNM3Activity through the switch in
     * onClick.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    LinearLayout Button7;
    LinearLayout Button8;
    LinearLayout Button9;
    LinearLayout Button10;

    /**
     * Header texts filled in once in onCreate; two of them show the same string resource as the
     * action bar title.
     */
    TextView t_musculo;
    TextView t_Titulo;
    TextView t_nEjercicios;

    /**
     * Completion ticks, one per row; checkBoxN is stored under the preference key "R1M3RutinaN" in
     * the "spWords" file.
     */
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    CircleCheckBox checkBox8;
    CircleCheckBox checkBox9;
    CircleCheckBox checkBox10;



    /**
     * Looked up on every onCreate, even when a subscription hides it, so the lifecycle methods
     * further down see a non-null view.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built, so the ads library treats the
     * matching device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Name of the preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref; it is separate from the "spWords" file used for the
     * checkboxes.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * get the shared preference object
     * @return SharedPreference object
     */
    private SharedPreferences getPreferenceObject() {
        // The application context is used, so the same file instance is returned whichever
        // activity asks for it.
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * get the SharedPreference Editor object
     * @return SharedPreference Editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Get the Boolean value from the Sharedpreference object by passing the Key value
     * @param key to be searched in the shared preference object
     * @return the corresponding (key)value
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no stored purchase counts as
        // not subscribed and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Save the Boolean value in the Sharedpreference object by passing the Key value and Boolean value
     * @param key to be searched in the shared preference object
     * @param value to be saved in the shared preference object
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here; the checkbox listeners below use apply instead, which returns at once and
        // writes in the background.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call; every view looked up below belongs to this
        // layout.
        setContentView(R.layout.activity_rutinas_1_detalle);

        // banner setup
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks only set the same GONE visibility again. With monthly
        // false, the banner is loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // No ad request is made on the subscribed path, so the banner view exists but is never
            // loaded there.
            setUpBottomBanner();
        }



        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar has to be set before getSupportActionBar is called on the next lines,
        // otherwise that call has no bar to return.
        setSupportActionBar(mToolBar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        // The same string resource is used for the action bar title and, below, for both header
        // text views.
        ab.setTitle(R.string.musculo_12);



        t_musculo = (TextView)findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_12);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Fixed text that matches the ten rows wired below; adding or removing a row does not
        // update it.
        t_nEjercicios.setText("10");


        t_Titulo = (TextView)findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_12);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_4);

        ImageView imageMusculo = (ImageView) findViewById(R.id.imageMusculo);
        imageMusculo.setImageResource(R.drawable.musculo3);




        // Each row is found by its layout id and gets this activity as click listener; a row
        // missing from the layout would make the setOnClickListener call throw.
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        Button1.setOnClickListener( this );

        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener( this );

        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener( this );

        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener( this );

        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener( this );

        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener( this );

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener( this );

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener( this );

        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener( this );

        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener( this );

        checkBox =  findViewById(R.id.circle_check_box);
        // Mode 0 is the value of Context.MODE_PRIVATE. All ten blocks open this same file by name,
        // so every prefsN variable refers to the same store.
        SharedPreferences prefs = getSharedPreferences("spWords", 0); // 0 - for private mode

        // One editor is created here and captured by the listener below; every toggle reuses it,
        // writing the key again and applying.
        final SharedPreferences.Editor editor1 = prefs.edit();
        // A missing key and a stored false both end with the box unchecked, so a first launch
        // shows every exercise as not done.
        if (prefs.contains("R1M3Rutina1")){
            boolean isChecked = prefs.getBoolean("R1M3Rutina1", false);

            if(isChecked){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }

        }else{
            checkBox.setChecked(false);
        }

        // The listener is attached only after the saved state has been restored, so restoring does
        // not reach this listener and does not write back to the file.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // The box's current state is read again instead of using the checked argument;
                // whatever it reports is what gets stored, for example ticking the box saves
                // R1M3Rutina1 = true.
                if(checkBox.isChecked()){
                    editor1.putBoolean("R1M3Rutina1", true);
                    editor1.apply();

                }else{
                    editor1.putBoolean("R1M3Rutina1", false);
                    editor1.apply();


                }
            }
        });

        // Repeats the restore-then-listen pattern for the second row with key "R1M3Rutina2";
        // blocks three to ten follow the same steps with their own key number.
        checkBox2 =  findViewById(R.id.circle_check_box_2);
        SharedPreferences prefs2 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor2 = prefs2.edit();
        if (prefs2.contains("R1M3Rutina2")){
            boolean isChecked = prefs2.getBoolean("R1M3Rutina2", false);

            if(isChecked){
                checkBox2.setChecked(true);
            }else{
                checkBox2.setChecked(false);
            }

        }else{
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox2.isChecked()){
                    editor2.putBoolean("R1M3Rutina2", true);
                    editor2.apply();

                }else{
                    editor2.putBoolean("R1M3Rutina2", false);
                    editor2.apply();


                }
            }
        });

        // Third row: restores "R1M3Rutina3" (false when absent) and saves each later toggle
        // through editor3.
        checkBox3 = findViewById(R.id.circle_check_box_3);
        SharedPreferences prefs3 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor3 = prefs3.edit();
        if (prefs3.contains("R1M3Rutina3")) {
            boolean isChecked = prefs3.getBoolean("R1M3Rutina3", false);

            if (isChecked) {
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }

        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("R1M3Rutina3", true);
                    editor3.apply();

                } else {
                    editor3.putBoolean("R1M3Rutina3", false);
                    editor3.apply();


                }
            }
        });



        // Fourth row, key "R1M3Rutina4"; same restore-then-listen steps as the first row.
        checkBox4 = findViewById(R.id.circle_check_box_4);
        SharedPreferences prefs4 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor4 = prefs4.edit();
        if (prefs4.contains("R1M3Rutina4")) {
            boolean isChecked = prefs4.getBoolean("R1M3Rutina4", false);

            if (isChecked) {
                checkBox4.setChecked(true);
            } else {
                checkBox4.setChecked(false);
            }

        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("R1M3Rutina4", true);
                    editor4.apply();

                } else {
                    editor4.putBoolean("R1M3Rutina4", false);
                    editor4.apply();


                }
            }
        });

        checkBox5 = findViewById(R.id.circle_check_box_5);
        SharedPreferences prefs5 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor5 = prefs5.edit();
        if (prefs5.contains("R1M3Rutina5")) {
            boolean isChecked = prefs5.getBoolean("R1M3Rutina5", false);

            if (isChecked) {
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }

        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("R1M3Rutina5", true);
                    editor5.apply();

                } else {
                    editor5.putBoolean("R1M3Rutina5", false);
                    editor5.apply();


                }
            }
        });

        // Sixth row, key "R1M3Rutina6"; each block owns its editor, so a write for one row only
        // puts that row's key.
        checkBox6 = findViewById(R.id.circle_check_box_6);
        SharedPreferences prefs6 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor6 = prefs6.edit();
        if (prefs6.contains("R1M3Rutina6")) {
            boolean isChecked = prefs6.getBoolean("R1M3Rutina6", false);

            if (isChecked) {
                checkBox6.setChecked(true);
            } else {
                checkBox6.setChecked(false);
            }

        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("R1M3Rutina6", true);
                    editor6.apply();

                } else {
                    editor6.putBoolean("R1M3Rutina6", false);
                    editor6.apply();


                }
            }
        });

        checkBox7 = findViewById(R.id.circle_check_box_7);
        SharedPreferences prefs7 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor7 = prefs7.edit();
        if (prefs7.contains("R1M3Rutina7")) {
            boolean isChecked = prefs7.getBoolean("R1M3Rutina7", false);

            if (isChecked) {
                checkBox7.setChecked(true);
            } else {
                checkBox7.setChecked(false);
            }

        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("R1M3Rutina7", true);
                    editor7.apply();

                } else {
                    editor7.putBoolean("R1M3Rutina7", false);
                    editor7.apply();


                }
            }
        });

        checkBox8 = findViewById(R.id.circle_check_box_8);
        SharedPreferences prefs8 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor8 = prefs8.edit();
        if (prefs8.contains("R1M3Rutina8")) {
            boolean isChecked = prefs8.getBoolean("R1M3Rutina8", false);

            if (isChecked) {
                checkBox8.setChecked(true);
            } else {
                checkBox8.setChecked(false);
            }

        } else {
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("R1M3Rutina8", true);
                    editor8.apply();

                } else {
                    editor8.putBoolean("R1M3Rutina8", false);
                    editor8.apply();


                }
            }
        });

        checkBox9 = findViewById(R.id.circle_check_box_9);
        SharedPreferences prefs9 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor9 = prefs9.edit();
        if (prefs9.contains("R1M3Rutina9")) {
            boolean isChecked = prefs9.getBoolean("R1M3Rutina9", false);

            if (isChecked) {
                checkBox9.setChecked(true);
            } else {
                checkBox9.setChecked(false);
            }

        } else {
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("R1M3Rutina9", true);
                    editor9.apply();

                } else {
                    editor9.putBoolean("R1M3Rutina9", false);
                    editor9.apply();


                }
            }
        });


        // Last row: key "R1M3Rutina10", matching Button10 and R10M3Activity in onClick.
        checkBox10 = findViewById(R.id.circle_check_box_10);
        SharedPreferences prefs10 = getSharedPreferences("spWords", 0); // 0 - for private mode

        final SharedPreferences.Editor editor10 = prefs10.edit();
        if (prefs10.contains("R1M3Rutina10")) {
            boolean isChecked = prefs10.getBoolean("R1M3Rutina10", false);

            if (isChecked) {
                checkBox10.setChecked(true);
            } else {
                checkBox10.setChecked(false);
            }

        } else {
            checkBox10.setChecked(false);
        }

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox10.isChecked()) {
                    editor10.putBoolean("R1M3Rutina10", true);
                    editor10.apply();

                } else {
                    editor10.putBoolean("R1M3Rutina10", false);
                    editor10.apply();


                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads the same flags as the banner check in onCreate; with monthly true the pro menu is
        // inflated, and the nested checks inflate the same pro menu resource into the menu again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);


            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        }else{
            // Menu for users without the monthly flag; the item ids handled in
            // onOptionsItemSelected are expected to come from one of these two menu resources.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Builds a plain-text send intent carrying the app's store address and wraps it in a
        // chooser, so the user picks the sharing app each time.
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen that owns the monthlyId, biyearlyId and yearlyId keys read
        // from the preferences above.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        // Opens a developer store page in whatever app handles a view intent for that address.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The Up arrow enabled in onCreate arrives here; finish closes this screen so the activity
        // below it on the back stack is shown again.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish(); // close this activity and return to the previous one (if there is any)
            return true;
        }
        // Any id not handled above, and the two branches above that do not return, go on to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {

        // Compares the clicked view's id with each row id; a view id with no matching case does
        // nothing.
        switch (view.getId()) {

            // Each case opens the exercise screen numbered like its row, on top of this activity,
            // which stays on the back stack so Back returns here.
            case R.id.Button1:
                Intent Ejercicios1btn = new Intent(this, R1M3Activity.class);
                startActivity(Ejercicios1btn);

                break;

            case R.id.Button2:
                Intent Ejercicios2btn = new Intent(this, R2M3Activity.class);
                startActivity(Ejercicios2btn);

                break;

            case R.id.Button3:
                Intent Ejercicios3btn = new Intent(this, R3M3Activity.class);
                startActivity(Ejercicios3btn);

                break;
            case R.id.Button4:
                Intent Ejercicios4btn = new Intent(this, R4M3Activity.class);
                startActivity(Ejercicios4btn);

                break;
            case R.id.Button5:
                Intent Ejercicios5btn = new Intent(this, R5M3Activity.class);
                startActivity(Ejercicios5btn);

                break;
            case R.id.Button6:
                Intent Ejercicios6btn = new Intent(this, R6M3Activity.class);
                startActivity(Ejercicios6btn);

                break;
            case R.id.Button7:
                Intent Ejercicios7btn = new Intent(this, R7M3Activity.class);
                startActivity(Ejercicios7btn);

                break;
            case R.id.Button8:
                Intent Ejercicios8btn = new Intent(this, R8M3Activity.class);
                startActivity(Ejercicios8btn);

                break;
            case R.id.Button9:
                Intent Ejercicios9btn = new Intent(this, R9M3Activity.class);
                startActivity(Ejercicios9btn);

                break;
            // Tenth row opens R10M3Activity; after leaving this screen and coming back, onCreate
            // runs again and reloads the checkbox states from "spWords".
            case R.id.Button10:
                Intent Ejercicios10btn = new Intent(this, R10M3Activity.class);
                startActivity(Ejercicios10btn);

                break;

        }

    }


    /**
     * Called only from onCreate when the monthly flag is false; it builds the request, starts
     * loading it, then attaches a listener.
     */
    private void setUpBottomBanner() {
        // The request carries no targeting beyond the test-device entry.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd; both callbacks have empty bodies, so a finished load
        // or a closed ad changes nothing on this screen.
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
        // The null check guards calls made before the view is assigned; after onCreate the field
        // always holds the layout's banner, even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pauses the banner while the screen is not in the foreground; onResume above resumes it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner's resources when the activity is destroyed; the field is not cleared, so
     * the view is not used after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
