/*
 * Shows a grid of assignments received through the fragment arguments under "assignmentList" and
 * opens the tapped one according to its type. Type 1 opens its file URL in an online PDF viewer,
 * type 2 hands the URL to an audio player, and type 3 shows it as an image in a dialog. A tap
 * stores the selection in fields that later steps read, so the dialog title and the download file
 * name both come from the most recently tapped assignment. onMyResponse handles a server reply.
 * When downloadMode is 2 and success is 1, it decodes a Base64 "file" into Download/<title>.pdf
 * and offers to open it; otherwise, on failure, it shows a toast chosen by downloadMode.
 */
package com.solteto.visiongroup.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.adapters.AssignmentGridAdapter;
import com.solteto.visiongroup.beans.AssignmentBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment implements MyResponseListener{

    /**
     * Static, so every newInstance call overwrites it for all instances of this class.
     */
    static Context appContext;
    View rootView;
    GridView gridView;
    ArrayList<AssignmentBean> assignments;
    AssignmentGridAdapter gridAdapter;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Gson gson;
    StudentBean student;

    /**
     * Selection state written by the grid click listener and read later by the image dialog and
     * the download handler.
     */
    AssignmentBean selectedAssignment;
    int selectedPosition=0;
    int assignmentType;
    int lastStatus = 0;
    /**
     * Selects how onMyResponse treats a reply: 2 writes the returned file on success. On failure,
     * 1 shows "No Assignments Found." and any other value shows a download error.
     */
    int downloadMode = 0;
    String assignmentTitle="";

    /**
     * Stores the context statically and returns a new fragment. The caller must still attach
     * arguments holding "assignmentList" before onCreateView, or getArguments() returns null
     * there.
     */
    public static AssignmentFragment newInstance(Context context){
        appContext = context;
        return new AssignmentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_assignment_layout, container, false);
        prefs = getActivity().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        gson = new Gson();
        // Loads the saved student; if "studentbean" is missing, Gson parses the empty default to
        // null.
        student = gson.fromJson(prefs.getString("studentbean",""),StudentBean.class);
        // Prepares the shared progress dialog that onMyResponse dismisses.
        Utility.initPD(getActivity());

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type checks are separate ifs. A type other than 1, 2 or 3 only updates the
                // selection fields and opens nothing.
                selectedPosition = position;
                selectedAssignment = assignments.get(position);
                assignmentTitle = selectedAssignment.getTitle();
                assignmentType = selectedAssignment.getAssignment_type();
                if(assignmentType == 1) {
                    openAssignment (selectedAssignment);
                }
                if(assignmentType == 2)
                {
                    playAudio (selectedAssignment);
                }
                if(assignmentType == 3)
                {
                    showImage (selectedAssignment);
                }
            }
        });

        // Receiving the Data
         assignments = (ArrayList<AssignmentBean>) getArguments().getSerializable("assignmentList");
        // The list must be present in the arguments; if it is absent, calling toString on it here
        // throws.
        Log.i("assignments",assignments.toString());
        // The adapter receives the list from the arguments, so the grid rows and the list read by
        // the click listener line up by position.
        gridAdapter = new AssignmentGridAdapter(assignments, R.layout.adapter_assignment_list,
                getActivity());
            gridView.setAdapter(gridAdapter);

        return rootView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    void openAssignment(AssignmentBean assignment){
        openPdfInViewer(assignment.getPdf_url());
    }

    void openPdfInViewer(String fileUrl){
        // NEW_TASK lets the browser start in its own task.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file address is encoded into the viewer URL's query and opened as an HTML page in a
        // browser.
        intent.setDataAndType(Uri.parse("https://docs.google.com/viewer?url=" + Uri.encode(fileUrl)),"text/html");
        // No ActivityNotFoundException handler here, unlike the open-file chooser in the download
        // dialog.
        startActivity(intent);
    }

    void playAudio(AssignmentBean assignment){
        Uri intentUri = Uri.parse(assignment.getPdf_url());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(intentUri, "audio/*");
        startActivity(intent);
    }

    void showImage(AssignmentBean assignment){
        alertImageView(assignment.getPdf_url());
    }

    /**
     * Builds a dialog around the dialog_image_view layout, inflated with no parent because
     * AlertDialog supplies its own container.
     */
    public void alertImageView(String imagePath){
        // Creating LayoutInflator so that we can create Alert Dialog Box
        LayoutInflater li = getActivity().getLayoutInflater();
        // Getting our XML file which was inflated
        View view=li.inflate(R.layout.dialog_image_view, null);
        ImageView imageView=(ImageView) view.findViewById(R.id.imageView);

        // fit() scales the image to the ImageView once it is laid out, and photo_grid is shown
        // until loading finishes.
        Picasso.with(getActivity())
                .load(imagePath)
                .fit()
                .placeholder(R.drawable.photo_grid)
                .into(imageView);

        AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
        // assignmentTitle is the tapped assignment's title.
        alert.setTitle(assignmentTitle);
        alert.setView(view);
        alert.show();
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // Dismissed first, so the progress dialog closes on every reply, including ones that later
        // fail to parse.
        Utility.pd.dismiss();
        try {
            // A missing "success" key throws JSONException, which is caught at the bottom and only
            // logged.
            if(jsonObject.getInt("success") == 1){
                if(downloadMode == 2){

                    // Files go into the Download folder at the root of external storage, for
                    // example <storage>/Download.
                    String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Download";
                    File folder = new File(extStorageDirectory);
                    // mkdirs also creates any missing parent folders.
                    if(!folder.exists()) {
                        folder.mkdirs();
                    }

                    String base64Data = jsonObject.getString("file");
                    // The file name comes from assignmentTitle (the tapped assignment's), and false
                    // overwrites any earlier file with the same name.
                    File file = new File(extStorageDirectory+"/"+assignmentTitle+".pdf");
                    // Base64.DEFAULT tolerates line breaks in the payload.
                    byte[] pdfAsBytes = Base64.decode(base64Data, Base64.DEFAULT);
                    // Try-with-resources closes the stream even when the write fails. On failure
                    // the user sees a toast, and the open dialog is skipped by the return.
                    try (FileOutputStream os = new FileOutputStream(file, false)) {
                        os.write(pdfAsBytes);
                        os.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Can't download file, try again later.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The dialog offers to open the written file or to dismiss.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage("File Successfully Downloaded");
                    alert.setPositiveButton("OPEN", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The path is rebuilt here and must match the one the file was written to.
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/Download/"+assignmentTitle+".pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            // NO_HISTORY keeps the viewer off the back stack once the user leaves
                            // it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            // The chooser lets the user pick among PDF apps on each open.
                            Intent viewer = Intent.createChooser(intent, "Open File");
                            try {
                                startActivity(viewer);
                            } catch (ActivityNotFoundException e) {
                                // no application can handle this request
                            }
                        }
                    });
                    alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });

                    AlertDialog dialog = alert.create();
                    dialog.show();

                }
            }else{
                // Failure handling depends on downloadMode, set outside this method.
                if(downloadMode == 1){
                    Toast.makeText(getActivity(), "No Assignments Found.", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getActivity(), "Can't download file, try again later.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the user gets no message.
            e.printStackTrace();
            Log.i("test",e.toString());
        }
    }

}
