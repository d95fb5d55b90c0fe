/*
 * Builds the home screen: six cards that lead to other screens, one quote line and an image slider
 * filled from a server reply. onCreateView inflates the layout, registers this fragment with the
 * shared MyDB request helper and wires the views. It then either posts the student's branch and
 * admin ids, or, when no network is detected, shows an offline message and waits for network-state
 * callbacks from Utility. The JSON reply arrives in onMyResponse(JSONObject), which may start an
 * update check and then fills the static image and quote lists that showQuote and setupSlider
 * read.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.activities.AllBatchActivity;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.beans.QuoteBean;
import com.solteto.visiongroup.beans.StaticImgBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, MyResponse, MyResponseListener {

    /**
     * Static and overwritten by every newInstance call; initViews and onClick use it for
     * resources, preferences and intents, so newInstance must run before the view is created.
     */
    static Context context;
    View rootView;
    LinearLayout digitalCard, assignmentCard, testCard, rankingCard, inboxCard, profileCard;
    ImageView instiIconView;
    static ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private SliderLayout slider;
    TextView quoteView;
    SharedPreferences prefs;
    Gson gson;
    MyDB db;
    Animation fadeIn, fadeOut;
    StudentBean student;
    int requestCount;
    int responseCount;
    /**
     * Set to 1 by showOfflineMessage and never reset here, so once the offline message has
     * appeared every later network-state callback is acted on.
     */
    int offline = 0;
    /**
     * Static, so both lists outlive the fragment's view and are replaced as a whole on each
     * successful reply.
     */
    static ArrayList<StaticImgBean> images;
    static ArrayList<QuoteBean> quotes;
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Created once when the class loads; fields such as prefs, slider and the static lists carry
     * over between uses because newInstance never builds a new object.
     */
    private static HomeFragment instance = new HomeFragment();
    Handler handler = new Handler();
    boolean initialized = false;


    public HomeFragment(){

    }

    /**
     * Stores ctx in the static context field and hands back the one shared instance.
     */
    public static HomeFragment newInstance(Context ctx){
        context = ctx;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // initDatabase must run before requestQuotes because it supplies db, and initViews must
        // too because it sets student and the progress dialog that requestQuotes uses.
        initDatabase();
        initViews();

        // Without a connection nothing is requested now; the request is retried from
        // handleNetworkState when Utility reports state 1.
        if(Utility.isNetworkConnected(getActivity())){
            requestQuotes();
        } else {
            showOfflineMessage();
        }
        return rootView;
    }


    /*
        Initiate the database connection and set the listener for responses to requests
     */
    void initDatabase() {
        db = MyDB.getMyDB();
        // Registering this fragment is what routes the reply of processRequest into
        // onMyResponse(JSONObject).
        db.registerMyListener(this);
        db.initRequestQueue(getActivity());
    }

    /*
        Initialize variables and connect them to their views
     */
    void initViews() {
        // Sets up Utility.pd, which requestQuotes shows and onMyResponse dismisses.
        Utility.initPD(getActivity());
        gson = new Gson();
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        instiIconView = (ImageView) rootView.findViewById(R.id.imageViewInstiIcon);
        slider = (SliderLayout) rootView.findViewById(R.id.slider);
        prefs = context.getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);

        // The student JSON stored under "studentbean" supplies the branch and admin ids that
        // requestQuotes sends.
        student = gson.fromJson(prefs.getString("studentbean", ""), StudentBean.class);
        quoteView = (TextView) rootView.findViewById(R.id.textViewQuote);

        inboxCard = (LinearLayout) rootView.findViewById(R.id.cvInbox);
        profileCard = (LinearLayout) rootView.findViewById(R.id.cvProfile);
        digitalCard = (LinearLayout) rootView.findViewById(R.id.cvDigital);
        assignmentCard = (LinearLayout) rootView.findViewById(R.id.cvAssignment);
        testCard = (LinearLayout) rootView.findViewById(R.id.cvTest);
        rankingCard = (LinearLayout) rootView.findViewById(R.id.cvRanking);

        // All six cards share onClick, which tells them apart by view id.
        profileCard.setOnClickListener(this);
        inboxCard.setOnClickListener(this);
        rankingCard.setOnClickListener(this);
        assignmentCard.setOnClickListener(this);
        testCard.setOnClickListener(this);
        digitalCard.setOnClickListener(this);

        ArrayList<AdmissionBean> admissions = gson.fromJson(prefs.getString("prefadmissions", ""), new TypeToken<ArrayList<AdmissionBean>>(){}.getType());
    }

    void requestQuotes() {
        requestCount = 0;
        Utility.pd.show();
        JSONObject obj = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whichever
        // fields were already added.
        try {
            obj.put("branch_id", student.getBranchId());
            obj.put("admin_id", student.getAdminId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back through onMyResponse(JSONObject), which dismisses the progress
        // dialog shown above.
        db.processRequest(Request.Method.POST, "https://quotes.example/user/retrieve_quotes.php", obj);
    }


    @Override
    public void onClick(View view) {
        // One intent serves the four cards that open AllBatchActivity, which differ only in
        // fragment_type: inbox 1, assignment 2, test 3, ranking 4.
        Intent i = new Intent(context, AllBatchActivity.class);
        switch (view.getId()){
            case R.id.cvInbox:
                i.putExtra("fragment_type",1);
                startActivity(i);
                break;

            case R.id.cvProfile:
                // Profile and Digital Board stay in this activity: they set the static toolbar
                // title and replace content_frame instead of starting an activity.
                HomeActivity.toolbar.setTitle("Profile");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, DetailsFragment.newInstance(context)).commit();
                break;
            case R.id.cvDigital:
                HomeActivity.toolbar.setTitle("Digital Board");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, DigitalBoardFragment.newInstance(context)).commit();
                break;

            case R.id.cvAssignment:
                i.putExtra("fragment_type",2);
                startActivity(i);
                break;

            case R.id.cvTest:
                i.putExtra("fragment_type",3);
                startActivity(i);
                break;

            case R.id.cvRanking:
                i.putExtra("fragment_type",4);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // Dismissed first so the dialog closes even when the reply reports failure or a key is
        // missing.
        Utility.pd.dismiss();
        try {
            // Any mismatch, higher or lower, starts the update check; for example a stored value
            // of 0 (the default when nothing is saved) against a reply versionCode of 5 calls
            // checkUpdate. A missing versionCode key throws and skips everything below.
            if (prefs.getInt(Utility.shpVersionCode, 0) != jsonObject.getInt("versionCode")){
                Utility.checkUpdate(getActivity(), getActivity());
            }
            if(jsonObject.getInt("success") == 1){
                // Slides are not cleared, though: setupSlider only appends, so a second successful
                // reply adds its images after the slides already present.
                if(images != null)
                    images.clear();

                // A missing images or quotes array throws JSONException before the counter, quote
                // and slider are updated.
                images = gson.fromJson(jsonObject.getJSONArray("images").toString(), new TypeToken<ArrayList<StaticImgBean>>(){}.getType());
                quotes = gson.fromJson(jsonObject.getJSONArray("quotes").toString(), new TypeToken<ArrayList<QuoteBean>>(){}.getType());
                responseCount++;
                showQuote();
                setupSlider();
            } else {
                Toast.makeText(getActivity(), "Problem Fetching Quotes/Images", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /*
        Initialize and setup the slider
     */
    void setupSlider() {

        // One TextSliderView per image URL, in the order the server sent them.
        for(int i = 0; i < images.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(context);
            textSliderView.image(images.get(i).getImg_url()).setScaleType(BaseSliderView.ScaleType.Fit);
            slider.addSlider(textSliderView);
        }
        
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());

        // First change after 4000 ms, then one every 4000 ms; the third argument lets cycling
        // resume after the user touches the slider.
        slider.startAutoCycle(4000, 4000, true);
    }

    void showQuote(){
        // Only the first quote is shown, and an empty quotes array shows none; setSelected lets a
        // marquee TextView scroll.
        if(quotes.size() > 0)
            quoteView.setText(quotes.get(0).getQuote());
        quoteView.setSelected(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // slider is set in initViews, so this relies on onCreateView having run.
        slider.stopAutoCycle();
    }

    void showOfflineMessage(){
        // Marks offline mode so onMyResponse(int) starts acting on network-state callbacks.
        offline = 1;
        Utility util = Utility.getMyUtil();
        // Registering with Utility routes its network-state callbacks to onMyResponse(int).
        util.registerMyListener(this);
        util.showMsg(getActivity());
    }

    /**
     * State 1 retries the request, 0 shows the offline message again, and any other value is
     * ignored.
     */
    void handleNetworkState(int state){
        if(state == 1) {
            requestQuotes();
        } else if (state == 0) {
            showOfflineMessage();
        }
    }

    @Override
    public void onMyResponse(int state) {
        // State callbacks are ignored until the offline message has been shown at least once.
        if(offline == 1)
            handleNetworkState(state);
    }
}
