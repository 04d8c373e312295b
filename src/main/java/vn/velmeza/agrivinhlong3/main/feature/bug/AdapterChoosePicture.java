/*
 * Manages a grid of picture cells, where each typeList entry is an image reference drawn with
 * Glide. When editing is allowed, one extra trailing cell acts as an add button. Tapping the add
 * cell or an image stores that index in pos and opens a gallery-or-camera dialog; both choices
 * launch from the hosting AddBugActivity. The chosen source goes into the static isCamera and a
 * camera shot's file into mCurrentPhotoPath. addData appends and setData replaces an entry, and
 * getPosition reports which index was tapped.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;

public class AdapterChoosePicture extends RecyclerView.Adapter<AdapterChoosePicture.Viewholder> {

    /**
     * Passed through showChoose as the startActivityForResult request code for both the gallery
     * and the camera launches.
     */
    public static final int     SELECT_PICTURE          = 1364;
    private             Context context;
    /**
     * Set just before a launch, false for the gallery and true for the camera. Being static, it
     * reflects the latest choice made in any instance.
     */
    public static       boolean isCamera;
    /**
     * Holds "file:" plus the absolute path of the last file made by createImageFile, and is shared
     * by all instances.
     */
    public static       String  mCurrentPhotoPath;
    /**
     * When false, no add cell is counted and images ignore taps, so the grid is display-only.
     */
    private  boolean          isVisible;

    public static  int REQUEST_CHECK_READ_OK = 9345;
    public static  int MY_REQUEST_CODE       = 623;
    private List<String> typeList;
    /**
     * Index of the last tapped cell. It equals typeList.size() when the add cell was tapped;
     * otherwise it is the index of the image to replace.
     */
    int pos;

    public AdapterChoosePicture(Context context, List<String> strings, boolean isVisible) {
        this.context = context;
        this.isVisible = isVisible;
        typeList = strings;
    }

    public void addData(String s) {
        typeList.add(s);
        Log.e("typ ", new Gson().toJson(typeList) + "");
        notifyDataSetChanged();
    }

    /**
     * List.set throws IndexOutOfBoundsException for typeList.size(), which is the index the add
     * cell records, so that index works with addData only.
     */
    public void setData(String s, int position) {
        typeList.set(position, s);
        notifyDataSetChanged();
    }

    public List<String> getListType() {
        return typeList;
    }

    public int getPosition() {
        return pos;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_type_items, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        // Only reachable when isVisible adds the extra count. With three images, getItemCount is 4
        // and position 3 is the add cell.
        if (position == typeList.size()) {
            holder.imgAdd.setVisibility(View.VISIBLE);
            holder.imgContent.setVisibility(View.GONE);
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = position;
                    showChoose(SELECT_PICTURE);

                }
            });
        } else {
            holder.imgContent.setVisibility(View.VISIBLE);
            holder.imgAdd.setVisibility(View.GONE);
            if (typeList.size() > position) {
                // Entries containing "http" load as remote URLs. Entries containing "image_upload"
                // pass through Utils.convertString first. Anything else is parsed as a URI whose
                // path names a local file, such as a "file:/..." string from createImageFile.
                if (typeList.get(position).contains("http")) {
                    Glide.with(context).load(typeList.get(position)).into(holder.imgContent);
                } else if (typeList.get(position).contains("image_upload")) {
                    Glide.with(context).load(Utils.convertString(typeList.get(position))).into(holder.imgContent);
                } else {
                    Uri uri = Uri.parse(typeList.get(position));
                    File file = new File(uri.getPath());
                    Glide.with(context).load(file).into(holder.imgContent);
                }

            }
            else {
                Uri uri = Uri.parse(typeList.get(position));
                File file = new File(uri.getPath());
                Glide.with(context).load(file).into(holder.imgContent);
            }


            // Images can be tapped for replacement only in edit mode. The tap reuses the add
            // cell's dialog, with pos set to this image's index.
            if (isVisible) {
                holder.imgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pos = position;
                        showChoose(SELECT_PICTURE);
                    }
                });
            } else {

                holder.imgAdd.setVisibility(View.GONE);
            }


        }

    }

    @Override
    public int getItemCount() {
        // In edit mode there is one cell more than there are entries, for the trailing add cell.
        return isVisible ? typeList.size() + 1 : typeList.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {
        private ImageView imgContent;
        private ImageView imgAdd;

        public Viewholder(View itemView) {
            super(itemView);
            imgContent = (ImageView) itemView.findViewById(R.id.imgcontent);
            imgAdd = (ImageView) itemView.findViewById(R.id.imgadd);
        }
    }


    /**
     * Picking an item acts at once and then dismisses the dialog, so no confirm button is needed.
     * The context must be an AddBugActivity, because both paths cast it to one.
     */
    private void showChoose(final int code) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        final CharSequence[] MAP_TYPE_ITEMS = {"Chọn ảnh từ thư viện", "Camera"};

        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        isCamera = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ((AddBugActivity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_CHECK_READ_OK);
                            } else {

                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                ((AddBugActivity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            ((AddBugActivity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
                        }
                        break;
                    case 1:
                        isCamera = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Both camera and storage-write permission are needed. If either is
                            // missing, both are requested together and this tap starts no camera.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(((AddBugActivity) context), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_REQUEST_CODE);
                            } else {

                                dispatchTakePictureIntent(code);
                            }

                        } else {
                            dispatchTakePictureIntent(code);

                        }


                        break;

                }

                dialog.dismiss();
            }
        });

        builder.create().show();


    }


    /**
     * Launches the camera only if some app handles ACTION_IMAGE_CAPTURE and the target file was
     * created; otherwise the tap does nothing. The photo is written through a FileProvider URI,
     * and getUriForFile throws unless the authority matches a provider declared for the app.
     */
    private void dispatchTakePictureIntent(int code) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(((AddBugActivity) context).getPackageManager()) != null) {
            // Create the File where the photo should go
            Log.e("zo ", "zo o ");
            File photoFile = null;
            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                Log.e("zo day ", "ok ");
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(context,
                        "vn.velmeza.agrivinhlong3.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ((AddBugActivity) context).startActivityForResult(takePictureIntent, code);
            }
        }
    }

    /**
     * Creates an empty .jpg in DCIM/Camera, making the folder if it is absent. The prefix is
     * IMAGE_ plus the date and time to the second; createTempFile appends a generated part, so two
     * shots taken in the same second get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String          timeStamp     = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String          imageFileName = "IMAGE_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }


}
