/*
 * Backs a check that asks the user for up to six photos, one per thumbnail button, and turns them
 * into the check's answer. execute stores the input, picks or creates the answer, works out the
 * lock state and inflates the view; getView and initViews then rebuild the static imageMap from
 * saved images and files on disk and draw the thumbnails. A button click opens CameraFragment with
 * the folder and slot, and the camera reports back through cameraCallbackFired, which replaces
 * that slot's entry and redraws. validate or processor then copies the time and path of every
 * imageMap entry into the answer's images, which getAnswer stamps and returns.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.camera.CameraFragment;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.TimeAndValue;
import principle.suite.three.interfaces.CameraCallBack;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.models.ImageObject;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class PhotoRequired implements CheckInterface, View.OnClickListener, CameraCallBack {

	private Context context;
	private Activity activity;
	private Answer answer;
	private ArrayList<Answer> answers;
	private Input input;
	private static ImageView camButton1, camButton2, camButton3, camButton4,
			camButton5, camButton6;
	private ArrayList<TimeAndValue> timeAndValues;
	/**
	 * Static, so it is shared by every instance; processScaledImages swaps in a new list each time
	 * a view is built, and all other methods read and write whichever list is current.
	 */
	public static ArrayList<ImageObject> imageMap = new ArrayList<ImageObject>();
	private String Uid;
	private CommonViewHandler viewHandler;
	/**
	 * The slot (1 to 6) of the button last clicked; it is sent to the camera fragment, which hands
	 * it back to cameraCallbackFired.
	 */
	public int imagePosition = 0;
	private String folderInsideUid;
	private boolean isLock;
	private LinearLayout middleLayout;

	public PhotoRequired(Context context) {
		this.context = context;
		answers = new ArrayList<Answer>();
		timeAndValues = new ArrayList<TimeAndValue>();
		viewHandler = new CommonViewHandler();
	}

	@Override
	public boolean validate() {
		boolean flag = false;
		String metaData = input.getMetaData();
		// keep only the first value of a comma-separated list
		if (metaData.length() > 1) {
			String[] metaDataArray = metaData.split(",");
			metaData = metaDataArray[0];
			input.setMetaData(metaData);
		}

		// Example: metadata "3,5" has already become "3"; if the check is mandatory and two photos
		// are held, this branch is skipped, and the next one shows please_least + "3" +
		// photos_check because 2 < 3.
		if (input.isMandatory() && imageMap.size() == 0) {
			if (metaData.trim().isEmpty())
				AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
						context.getString(R.string.photo_1), context, 0);
			else
				AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(
						"",
						context.getString(R.string.please_least)
								+ metaData
								+ ((metaData.equals("1")) ? context
										.getString(R.string.photo_check)
										: context
												.getString(R.string.photos_check)),
						context, 0);
		} else if (input.isMandatory()
				&& !input.getMetaData().equals("")
				&& imageMap.size() < Integer.valueOf(input.getMetaData())
						.intValue()) {
			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(
					"",
					context.getString(R.string.please_least)
							+ input.getMetaData()
							+ ((input.getMetaData().equals("1")) ? context
									.getString(R.string.photo_check) : context
									.getString(R.string.photos_check)),
					context, 0);
		} else {
			// On success the answer gets a fixed label and one TimeAndValue per photo, with the
			// value left blank, in imageMap order.
			flag = true;
			answer.setAnswerValue("Photographs:-");
			answers.add(answer);
			input.setAnswer(answers);
			timeAndValues.clear();
			for (int i = 0; i < imageMap.size(); i++) {
				TimeAndValue timeAndValue = new TimeAndValue();
				timeAndValue.setTime(imageMap.get(i).getTimeAndValue()
						.getTime());
				timeAndValue.setPath(imageMap.get(i).getTimeAndValue()
						.getPath());
				timeAndValue.setValue("");
				timeAndValues.add(timeAndValue);
			}
			answer.setImages(timeAndValues);
		}
		return flag;
	}

	/**
	 * Runs the same mandatory and minimum-count checks as validate, but shows no dialog and
	 * changes nothing. It reads the metadata as stored, which validate may already have cut down
	 * to its first entry.
	 */
	public boolean validateWithOutProcess() {
		boolean isValid = true;
		if (input.isMandatory() && imageMap.size() == 0) {
			isValid = false;
		} else if (input.isMandatory()
				&& !input.getMetaData().equals("")
				&& imageMap.size() < Integer.valueOf(input.getMetaData())
						.intValue()) {
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Does the same work as the success branch of validate without checking anything first; unlike
	 * validate, it leaves each TimeAndValue's value unset.
	 */
	public void processor() {
		answer.setAnswerValue("Photographs:-");
		this.answers.add(this.answer);
		this.input.setAnswer(this.answers);
		this.timeAndValues.clear();
		for (int i = 0; i < imageMap.size(); i++) {
			TimeAndValue timeAndValue = new TimeAndValue();
			timeAndValue.setTime(imageMap.get(i).getTimeAndValue().getTime());
			timeAndValue.setPath(imageMap.get(i).getTimeAndValue().getPath());
			timeAndValues.add(timeAndValue);
		}
		this.answer.setImages(timeAndValues);
	}

	@Override
	public void execute(Input input, LinearLayout linearLayout) {
		// The input must be stored before getView, because getView calls initViews(input), and the
		// answer must exist before setLock, which reads its answer value.
		this.input = input;
		Uid = this.input.getUid();
		// A stored answer is reused only if it already has images; otherwise the check starts with
		// a new Answer.
		if (input.getAnswer().size() > 0
				&& input.getAnswer().get(0).getImages().size() > 0) {
			answer = input.getAnswer().get(0);
		} else {
			answer = new Answer();
		}
		// Names the subfolder inside the Uid's directory where this check's photos are kept;
		// processScaledImages lists it and the camera fragment receives it.
		folderInsideUid = input.getCurrentPosition() + input.getCheckCount();

		viewHandler.setAnswer(answer);
		setLock(input);
		View view = getView();
		linearLayout.addView(view);
	}

	@Override
	public ArrayList<Answer> getAnswer() {
		String timeStamp = AppUtil.getCurrentDate();
		// Assumes the input already holds at least one answer, such as the one added by validate
		// or processor; "3" is the answer type passed along with the timeAndValues gathered there.
		input.getAnswer().get(0)
				.setAnswer(timeStamp, "3", answer.getNote(),
						input.getCheckId(), input.getBuildNo(),
						input.getCheckTypeId(), timeAndValues);
		return input.getAnswer();
	}

	@Override
	public View getView() {
		activity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.photo_required_layout, null);
		Utils.hideKeyboard(activity, view);
		viewHandler.onGetView(view);
		middleLayout = (LinearLayout) view
				.findViewById(R.id.middleLayout);

		// The button fields are static, so each new inflate points them, and the thumbnails drawn
		// later, at the latest view.
		camButton1 = (ImageView) view.findViewById(R.id.camButton1);
		camButton2 = (ImageView) view.findViewById(R.id.camButton2);
		camButton3 = (ImageView) view.findViewById(R.id.camButton3);
		camButton4 = (ImageView) view.findViewById(R.id.camButton4);
		camButton5 = (ImageView) view.findViewById(R.id.camButton5);
		camButton6 = (ImageView) view.findViewById(R.id.camButton6);
		middleLayout.setVisibility(View.VISIBLE);

		camButton1.setOnClickListener(this);
		camButton2.setOnClickListener(this);
		camButton3.setOnClickListener(this);
		camButton4.setOnClickListener(this);
		camButton5.setOnClickListener(this);
		camButton6.setOnClickListener(this);
		initViews(input);
		return view;
	}

	@Override
	public void setLock(Input input) {
		// isLock is only ever set to true here, so once a check is locked this object keeps it
		// locked.
		if (input.isFixed() && !answer.getAnswerValue().equals("")) {
			isLock = true;
		} else {
			if (input.isSignaturePerformed()) {
				isLock = true;
			}
		}
	}

	public void initViews(Input input) {
		try {
			// Exceptions from the shared view handler are swallowed, so the photo part below still
			// runs.
			viewHandler.iniViews(input, isLock);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isLock) {
			// setAnswer rebuilds imageMap, which must happen before setThumbnails draws from it.
			setAnswer();
			disabled();
		} else {
			setAnswer();
			enabled();
		}
		setThumbnails();
	}

	public void setAnswer() {
		processScaledImages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camButton1:
			imagePosition = 1;
			photoSelectionDialogue();
			break;

		case R.id.camButton2:
			imagePosition = 2;
			photoSelectionDialogue();
			break;
			
		case R.id.camButton3:
			imagePosition = 3;
			photoSelectionDialogue();
			break;

		case R.id.camButton4:
			imagePosition = 4;
			photoSelectionDialogue();
			break;
		case R.id.camButton5:
			imagePosition = 5;
			photoSelectionDialogue();
			break;

		case R.id.camButton6:
			imagePosition = 6;
			photoSelectionDialogue();
			break;
		default:
			break;
		}
	}

	public void enabled() {
		camButton1.setEnabled(true);
		camButton2.setEnabled(true);
		camButton3.setEnabled(true);
		camButton4.setEnabled(true);
		camButton5.setEnabled(true);
		camButton6.setEnabled(true);
	}

	public void disabled() {
		camButton1.setEnabled(false);
		camButton2.setEnabled(false);
		camButton3.setEnabled(false);
		camButton4.setEnabled(false);
		camButton5.setEnabled(false);
		camButton6.setEnabled(false);
	}
	
	public void photoSelectionDialogue() {
		Bundle data = new Bundle();
		data.putString("current_folder_uid", Uid);
		data.putInt("current_image_position", imagePosition);
		data.putString("folder_inside_uid", folderInsideUid);
		  // Needs the context to be a StartTaskActivity; the camera replaces the container's
		  // content and goes on the back stack, so Back returns to this check.
		  FragmentTransaction ft = ((StartTaskActivity) context).getSupportFragmentManager().beginTransaction();
          Fragment cameraFragment = Fragment.instantiate(context, CameraFragment.TAG, data);
	      ft.replace(R.id.container, cameraFragment).addToBackStack(CameraFragment.TAG).commit();
	}

	/**
	 * Round-trips the bitmap through JPEG at quality 100 and decodes it again, then scales it to a
	 * fixed 80×100 without filtering, ignoring the aspect ratio; it returns null when no bytes
	 * come out.
	 */
	public Bitmap getScaledBitmap(Bitmap b) {
		byte[] array = getBytes(b);
		if (array != null && array.length > 0)
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeByteArray(array, 0, array.length), 80,
					100, false);
		return null;
	}

	public Bitmap getScaledBitmap(File file) {
		byte[] array = getBytes(file);

		if (array != null && array.length > 0)
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeByteArray(array, 0, array.length), 80,
					100, false);
		return null;
	}

	/**
	 * Returns null when the file can't be read; callers treat null or empty as "no image".
	 */
	public byte[] getBytes(File file) {
		try {
			InputStream inputStream = new FileInputStream(file);
			return IOUtils.toByteArray(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getBytes(Bitmap bitmap) {
		byte[] bitmapdata = null;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			bitmapdata = stream.toByteArray();
		} catch (Exception e) {
			Log.e("TaskUtil", "getBytes Exception: " + e.getMessage());
		}
		return bitmapdata;
	}

	/**
	 * Loads the file at the given path and scales it to 80×100 like the other overloads; any read
	 * error is printed and gives null.
	 */
	private Bitmap getScaledBitmap(String path) {
		byte[] array = null;
		try {
			File file = new File(path);
			InputStream inputStream = new FileInputStream(file);
			array = IOUtils.toByteArray(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (array != null && array.length > 0)
			return Bitmap.createScaledBitmap(
					BitmapFactory.decodeByteArray(array, 0, array.length), 80,
					100, false);
		return null;
	}

	@Override
	public void cameraCallbackFired(ImageObject imageObject, int imagePosition,
			String folderUid, String imageName) {
		// Drops any earlier photo in the same slot first, so the new one replaces it instead of
		// piling up.
		removeIfAlreadyAdded(imagePosition, folderUid, imageName);
		if(null==imageObject.getScaledBitMaps()){
			Bitmap scaledBitmap = getScaledBitmap(imageObject.getTimeAndValue().getPath());
			if(null!=scaledBitmap){
				imageObject.setScaledBitMaps(scaledBitmap);
				imageMap.add(imageObject);
			}else{
				Toast.makeText((StartTaskActivity) context, context.getString(R.string.take_photo_again), 
						 Toast.LENGTH_SHORT).show();
			}
		} else
		imageMap.add(imageObject);
		if(imageMap.size() >0){
		// The dialog is shown and dismissed on the same thread around setThumbnails.
		final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.photo_loading), true);
		setThumbnails();
		dialog.dismiss();
		}
	}

	@Override
	public void minimize() {
	}
	/**
	 * Builds a new static imageMap from the answer's saved images, creating the Uid folder and the
	 * check subfolder if needed.
	 */
	private void processScaledImages() {
		imageMap = new ArrayList<ImageObject>();
		File folder_inside_uid = AppUtil.getDirectoryInsideCurrent(input.getUid());
		if (!folder_inside_uid.exists()) {
			folder_inside_uid.mkdir();
		}
		File file = new File(folder_inside_uid, folderInsideUid);
		if (!file.exists())
			file.mkdir();
		String[] listOfFiles = file.list();
		// Files are named by the time they were taken, so sorted names follow the stored order.
		Arrays.sort(listOfFiles);
		// Example: two saved images with null paths and a folder holding "b" and "a" sort to a, b;
		// image 1 gets a and slot 1, image 2 gets b and slot 2. Slots always follow stored order.
		if (answer.getImages() != null && answer.getImages().size() > 0) {
			for (int i = 0; i < answer.getImages().size(); i++) {
				ImageObject new_ImageObject = new ImageObject();
				TimeAndValue currentTimeAndValue = answer.getImages().get(i);
				// A listing with fewer files than saved images leaves the rest without a path.
				if (null==currentTimeAndValue.getPath() && i < listOfFiles.length) {
					File current_file = new File(file, listOfFiles[i]);
					if (current_file.exists()) {
						currentTimeAndValue.setPath(current_file.toString());
					}
				}
				currentTimeAndValue.setImagePosition(i + 1);
				new_ImageObject.setScaledBitMaps(getScaledBitmap(AppUtil.getBitmapFromPath(currentTimeAndValue.getPath())));
				new_ImageObject.setTimeAndValue(currentTimeAndValue);
				imageMap.add(new_ImageObject);
			}
		}
	}
	/**
	 * Acts only when a file named imageName exists in folderUid's directory. It takes the first
	 * imageMap entry in the same slot, keeps the part of its path after the last "/"
	 * (".../x/123.jpg" gives "123.jpg"), passes it to AppUtil.deleteFile, removes the entry and
	 * stops.
	 */
	private void removeIfAlreadyAdded(int imagePosition, String folderUid,
			String imageName) {
		File directoryInsideCurrent = AppUtil
				.getDirectoryInsideCurrent(folderUid);
		String imagePath = null;
		File file = new File(directoryInsideCurrent, imageName);
		if (file.exists()) {
			for (int i = 0; i < imageMap.size(); i++) {
				ImageObject imageObject = imageMap.get(i);
				if (imageObject.getTimeAndValue().getImagePosition() == imagePosition) {
					imagePath = imageObject.getTimeAndValue().getPath();
					imagePath = imagePath.substring(
							imagePath.lastIndexOf("/") + 1,
							imagePath.length());
					AppUtil.deleteFile(file, imagePath);
					imageMap.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Entries without a bitmap or outside slots 1 to 6 are skipped, and buttons with no matching
	 * entry keep whatever image they had.
	 */
	private void setThumbnails() {
		if (imageMap.size() > 0) {
			for (int i = 0; i < imageMap.size(); i++) {
				if (imageMap.get(i).getScaledBitMaps() != null) {
					Bitmap scaledBitMaps = imageMap.get(i).getScaledBitMaps();
					int currentImageposition = imageMap.get(i).getTimeAndValue()
							.getImagePosition();
					if (currentImageposition == 1) {
						camButton1.setImageBitmap(scaledBitMaps);
					} else if (currentImageposition == 2) {
						camButton2.setImageBitmap(scaledBitMaps);
					} else if (currentImageposition == 3) {
						camButton3.setImageBitmap(scaledBitMaps);
					} else if (currentImageposition == 4) {
						camButton4.setImageBitmap(scaledBitMaps);
					} else if (currentImageposition == 5) {
						camButton5.setImageBitmap(scaledBitMaps);
					} else if (currentImageposition == 6) {
						camButton6.setImageBitmap(scaledBitMaps);
					}
				}
			}
		}
	}
}
