/*
 * Profile screen that shows the stored student (the "studentbean" preference) in form fields, lets
 * the user edit them and pick a new photo, and posts the changes to the update_profile endpoint.
 * onCreateView binds and fills the views, then registers with the MyDB request queue, whose reply
 * comes back through onMyResponse(JSONObject). On success the fields are rewritten with the sent
 * values, and pressing DONE copies them into the student, saves it to preferences and calls
 * HomeActivity.updateContent. Without network, a Utility dialog is shown, and its choice returns
 * through onMyResponse(int): 1 retries the update and 0 shows the dialog again. A picked photo is
 * held as Base64 JPEG in imageString until it is sent.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.activities.ImageCaptureActivity;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment implements View.OnClickListener,MyResponse, MyResponseListener{

    static Context appContext;
    /**
     * Every newInstance call returns this one object, so fields such as imageString and the values
     * last sent stay set between uses.
     */
    private static DetailsFragment instance = new DetailsFragment();
    View rootView;
    Button registerButton;
    RadioButton maleButton,femaleButton;
    ImageView studentImage;
    EditText regIdInput,pinInput,nameInput,fatherNameInput,dobInput,addressInput,
            emailInput,phoneInput,telephoneInput,parentPhoneInput;
    /**
     * Base64 JPEG of a newly picked photo, or empty when none was picked. It is sent as
     * image_string and cleared when DONE is pressed after a successful update.
     */
    String imageString="";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Gson gson;
    StudentBean student;
    MyDB db;
    /**
     * Set to 1 by showNetworkDialog so that onMyResponse(int) acts on the dialog's choice; nothing
     * resets it.
     */
    int pendingAction=0;
    /**
     * Values read by updateProfile and kept until the reply, so the success path shows and saves
     * exactly what was sent.
     */
    String name,fatherName,dob,address,email,phone,telephone;
    int pin;

    /**
     * Registers this fragment as the listener of the shared MyDB. It runs in onCreateView, before
     * the register button can call updateProfile, which needs db set.
     */
    void initDb(){
        db = MyDB.getMyDB();
        db.initRequestQueue(appContext);
        db.registerMyListener(this);
    }

    /**
     * Reads the student from preferences and fills the form. If "studentbean" is absent, Gson
     * returns null and the first getter call here throws.
     */
    void bindProfile(){

        gson = new Gson();
        Utility.initPD(getActivity());
        prefs = getActivity().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        student = gson.fromJson(prefs.getString("studentbean",""),StudentBean.class);

        femaleButton = (RadioButton) rootView.findViewById(R.id.radioFemale);
        maleButton = (RadioButton) rootView.findViewById(R.id.radioMale);
        studentImage = (ImageView) rootView.findViewById(R.id.imageViewStudent);
        studentImage.setOnClickListener(this);
        regIdInput = (EditText) rootView.findViewById(R.id.txtFintoId);
        pinInput = (EditText) rootView.findViewById(R.id.txtFintoPin);
        registerButton = (Button)rootView.findViewById(R.id.btnRegister);
        nameInput = (EditText) rootView.findViewById(R.id.txtFName);
        fatherNameInput = (EditText) rootView.findViewById(R.id.txtFatherName);
        dobInput = (EditText) rootView.findViewById(R.id.txtBirthDate);
        addressInput = (EditText) rootView.findViewById(R.id.txtAddress);
        emailInput = (EditText) rootView.findViewById(R.id.txtEmail);
        phoneInput = (EditText) rootView.findViewById(R.id.txtMobile);
        telephoneInput = (EditText) rootView.findViewById(R.id.txtTele);
        parentPhoneInput = (EditText) rootView.findViewById(R.id.txtParentNumber);

        regIdInput.setText(student.getRegId());
        pinInput.setText(student.getStudentPin()+"");
        nameInput.setText(student.getStuName());
        fatherNameInput.setText(student.getFatherName());
        dobInput.setText(student.getDob());
        addressInput.setText(student.getAddress());
        emailInput.setText(student.getEmail());
        phoneInput.setText(student.getPhone());
        parentPhoneInput.setText(student.getParentPhone());
        // Any gender other than exactly "Male" checks the female button. Both buttons are then
        // disabled, so gender can't be changed here.
        if(student.getGender().equals("Male")){
            maleButton.setChecked(true);
        }else{
            femaleButton.setChecked(true);
        }
        femaleButton.setEnabled(false);
        maleButton.setEnabled(false);


        // getImage() must be non-null, since toString is called on it.
        Log.i("test",student.getImage().toString());
        // Registration ID and parent phone are shown read-only; the other text fields stay
        // editable.
        regIdInput.setEnabled(false);
        parentPhoneInput.setEnabled(false);
        registerButton.setOnClickListener(this);

    }

    /**
     * Stores the context statically and always returns the single shared instance.
     */
    public static DetailsFragment newInstance(Context context){
        appContext = context;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bindProfile();
        initDb();
        return rootView;
    }

    void updateProfile(){
        JSONObject jsonObject = new JSONObject();
        try {

            // A pin that is not a number is marked on its field, and nothing is sent.
            pin = Integer.parseInt(pinInput.getText().toString().trim());
            // The progress dialog opens only after the pin parses, so an invalid pin leaves no
            // dialog open.
            Utility.pd.show();

            phone = phoneInput.getText().toString().trim();
            address = addressInput.getText().toString().trim();
            name = nameInput.getText().toString().trim();
            fatherName = fatherNameInput.getText().toString().trim();
            dob = dobInput.getText().toString().trim();
            email = emailInput.getText().toString().trim();
            telephone = telephoneInput.getText().toString().trim();

            // The id comes from the stored student and can't be edited here. image_string is empty
            // when no new photo was picked.
            jsonObject.put("id", student.getStudentId());
            jsonObject.put("image_string",imageString);
            jsonObject.put("phone",phone);
            jsonObject.put("address", address);
            jsonObject.put("name", name);
            jsonObject.put("father_name", fatherName);
            jsonObject.put("dob", dob);
            jsonObject.put("email", email);
            jsonObject.put("telephone", telephone);
            jsonObject.put("pin", pin);

            // The reply arrives through onMyResponse(JSONObject).
            db.processRequest(Request.Method.POST, "https://portal.example/user/update_profile.php", jsonObject);

        }  catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            pinInput.setError("Enter a Valid Pin");
            pinInput.requestFocus();
        }
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // method will be called to deal response
        Utility.pd.dismiss();
        try {
            // On success the trimmed values replace what the user typed, so leading and trailing
            // spaces vanish from the fields.
            if(jsonObject.getInt("success")==1){
                // successfully updated
                phoneInput.setText(phone);
                addressInput.setText(address);
                nameInput.setText(name);
                fatherNameInput.setText(fatherName);
                dobInput.setText(dob);
                emailInput.setText(email);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("Profile Updated Successfully!");
                alert.setCancelable(false);
                // The student is updated and saved only when DONE is pressed. The dialog can't be
                // cancelled, so DONE is its only way out.
                alert.setPositiveButton("DONE", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try{
                            student.setStudentPin(pin);
                            student.setPhone(phone);
                            student.setAddress(address);
                            student.setStuName(name);
                            student.setFatherName(fatherName);
                            student.setDob(dob);
                            student.setEmail(email);
                            // The server's "path" becomes the new image address. If it is absent,
                            // the JSONException skips the imageString reset and updateContent, but
                            // the setters above have already run and are still saved below.
                            student.setImage(jsonObject.getString("path"));
                            imageString = "";
                            ((HomeActivity) getActivity()).updateContent();
                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                        // commit writes synchronously, so the saved student is in place before the
                        // dialog closes.
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("studentbean", gson.toJson(student));
                        prefsEditor.commit();

                        arg0.dismiss();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.show();

            }else{
                // failed to update, try again
                Toast.makeText(appContext, "Failed to update, try again later", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The register button checks the network first. Without a connection, the retry dialog
        // runs instead of the request.
        if(v.getId() == R.id.btnRegister){
            if(Utility.isNetworkConnected(getActivity()))
            {
                updateProfile();
            }else
            {
                showNetworkDialog();
            }
        }else if(v.getId() == R.id.imageViewStudent){
            Intent i = new Intent(getActivity(), ImageCaptureActivity.class);
            // The result returns through onActivityResult with Utility.REQ_CODE.
            startActivityForResult(i, Utility.REQ_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the image-capture result with Utility's own codes and non-null data.
        if (requestCode == Utility.REQ_CODE && resultCode == Utility.RES_CODE && null != data) {
            try{

                String imagePath = data.getStringExtra("imagePath");

                // The path becomes a file URI so the content resolver can open it as a stream.
                Uri targetUri = Uri.fromFile(new File(imagePath));
                Bitmap bitmap=null;
                try (InputStream in = getActivity().getContentResolver().openInputStream(targetUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A picture that can't be read is reported, and the photo on screen is kept.
                if (bitmap == null) {
                    Toast.makeText(appContext, "Could not read the picture, try again", Toast.LENGTH_LONG).show();
                    return;
                }

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // Quality 100 JPEG. Base64.DEFAULT adds line breaks to imageString every 76
                // characters.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                byte [] ba = bao.toByteArray();
                imageString= Base64.encodeToString(ba, Base64.DEFAULT);

                BitmapFactory.Options bfo=new BitmapFactory.Options();
                BitmapFactory.decodeFile(imagePath, bfo);

                // Scales to the ImageView's current size. If that width or height is zero,
                // createScaledBitmap throws and the outer catch logs it, while imageString is
                // already set.
                Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, studentImage.getWidth(),
                        studentImage.getHeight(), true);
                studentImage.setImageBitmap(tempBitmap);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the pending action and registers for the dialog's choice before showing it, so the
     * choice can reach onMyResponse(int).
     */
    void showNetworkDialog(){
        pendingAction =1;
        Utility myUtil =Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(getActivity());
    }

    //this method will be called by dialog of myutil
    void handleChoice(int choice){
        // Choice 1 retries the update, and 0 reopens the dialog; any other value does nothing.
        if(choice == 1){
            updateProfile();
        }else if(choice == 0){
            showNetworkDialog();
        }
    }

    /**
     * Choices are ignored unless showNetworkDialog has set pendingAction to 1.
     */
    @Override
    public void onMyResponse(int choice) {
        if(pendingAction == 1){
            handleChoice(choice);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // An image address containing a dot is loaded from its address. Any other value shows the
        // app icon.
        if(student.getImage().contains(".")){
            try{
                // While a picked photo waits to be sent, the stored image is not reloaded, so the
                // preview stays on screen.
                if(imageString.length()==0){
                    // Invalidating the address and skipping the memory cache forces a fresh load,
                    // so a new image saved at the same address appears.
                    Picasso.with(getActivity())
                            .invalidate(student.getImage());
                    Picasso.with(getActivity())
                            .load(student.getImage())
                            .placeholder(R.drawable.app_icon)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .fit()
                            .into(studentImage);
                }
            }catch (Exception e){
                // If loading fails, the app icon is shown instead.
                e.printStackTrace();
                Picasso.with(getActivity())
                        .load(R.drawable.app_icon)
                        .placeholder(R.drawable.app_icon)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(studentImage);
            }


        }else{
            try{
                Picasso.with(getActivity())
                        .load(R.drawable.app_icon)
                        .placeholder(R.drawable.app_icon)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(studentImage);

            }catch (Exception e){
                // Failures while showing the default icon are only logged.
                e.printStackTrace();
            }
        }
    }

}
