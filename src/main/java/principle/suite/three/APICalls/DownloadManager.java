/*
 * Runs in the background to bring the active site's user matrix and system (task) matrix up to the
 * versions named in a ping response, then hands over to a product downloader. onPreExecute starts
 * a timer and an optional dialog. doInBackground compares the ping's UIDs with the site's, reuses
 * temp files that are not older than the ping, and downloads the rest over SOAP, trying up to five
 * times each. onPostExecute then starts the next downloader or finishes. Downloaded XML is staged
 * in UserMatrixTemp.txt and SystemMatrixTemp.txt in the active site directory. Later downloaders
 * report back through onResponse, after which updateConfigUIDs publishes the matrices, saves the
 * UIDs and copies the temp files to their permanent names.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.format.DateTimeFormat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.events.RefreshSystemMatrix;
import principle.suite.three.events.StartPing;
import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.interfaces.DownloadServiceResponse;
import principle.suite.three.models.Site;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * <b>Description</b> <br/>
 * -Downloads the User Matrix and System Matrix and then hands over to the
 * product downloaders
 */
public class DownloadManager extends AsyncTask<String, String, String> implements DownloadServiceResponse {

	/**
	 * Shared by getSystemMatrix and getUserMatrix; each call replaces both before use.
	 */
	private Serializer serializer;
	private Reader reader;
	/**
	 * Filled either from a temp file that is still current or from a fresh download;
	 * updateConfigUIDs publishes any non-null value to AppUtil.
	 */
	private UserMatrix newUserMatrix;
	private SystemMatrix newSystemMatrix;

	/**
	 * Wall-clock milliseconds; their difference is stored in preferences only on the path that
	 * starts ProductsMatrixDownloader.
	 */
	private long startTime, endTime;

	/**
	 * Ping response whose system state holds the target UIDs for the user, task and product
	 * matrices; when it is null, doInBackground marks both matrices for download.
	 */
	private PingResponse matrixData;
	private Context context;

	/**
	 * isError sends onPostExecute to the failure toast. It is set when there is no network, when
	 * temp file creation fails, or on any exception in doInBackground.
	 */
	private boolean isError, isDataFromTempDeleted = false;
	/**
	 * Last raw SOAP response with the whitespace between tags collapsed; doInBackground returns
	 * it, and it is null after a failure.
	 */
	private String resp = null;
	private ProgressDialog progressDialog;
	private boolean showDialog = false;
	private Logger logger = LoggerFactory.getLogger(DownloadManager.class);

	public DownloadManager(Context context, boolean show, PingResponse data) {
		this.context = context;
		this.matrixData = data;
		this.showDialog = show;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startTime = Calendar.getInstance().getTimeInMillis();
		logger.debug("onPreExecute(): going for doInBackground()");
		// The dialog cannot be cancelled, so it stays up until clearMetaData, deleteFiles, an
		// onResponse callback, or the ProductsMatrixDownloader hand-off dismisses it. A failure to
		// show it is only printed.
		if (showDialog) {
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getString(R.string.downloadm_loading));
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when UserMatrixTemp.txt is missing, fails validation or cannot be parsed. The
	 * read is non-strict, so XML elements with no matching field are ignored rather than failing.
	 */
	private UserMatrix getUserMatrixTemp() {

		try {
			File mutempFile = new File(AppUtil.getActiveSiteDirectory(), "UserMatrixTemp.txt");
			if (mutempFile.exists()) {
				String usTempXML = AppUtil.readXMLFromFile(mutempFile);
				boolean isUserMTempValid = Utils.validateXML(usTempXML);
				if (!isUserMTempValid) {
					return null;
				}
				Serializer serializer = new Persister(new AnnotationStrategy());
				Reader reader = new StringReader(usTempXML);
				return serializer.read(UserMatrix.class, reader, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Treats the temp file as stale unless four things hold: it parses, it has a version, ping
	 * data exists, and AppUtil.difference reports no difference between the ping's user matrix UID
	 * and that version. Every other case, including any exception, returns true, and
	 * doInBackground then deletes the file.
	 */
	public boolean isUserMatrixTempOlder() {
		try {
			UserMatrix uMatrixTemp = getUserMatrixTemp();
			boolean isUserMatixTempOlder = true;

			if (uMatrixTemp != null) {
				logger.info("DownloadManager: before reading system Matrix ");
				if (matrixData != null && uMatrixTemp.getVersion() != null) {
					boolean is = AppUtil.difference(matrixData.getSystemState().getUserMatrix(), uMatrixTemp.getVersion());
					if (!is) {
						isUserMatixTempOlder = false;
					}
				}
			}
			return isUserMatixTempOlder;

		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

	}

	/**
	 * Same parsing rules as getUserMatrixTemp, applied to SystemMatrixTemp.txt.
	 */
	private SystemMatrix getSystemMatrixTemp() {
		try {

			File stempFile = new File(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt");
			if (stempFile.exists()) {
				String sTempXML = AppUtil.readXMLFromFile(stempFile);
				boolean isSystemMTempValid = Utils.validateXML(sTempXML);
				if (!isSystemMTempValid) {
					return null;
				}
				Serializer serializer = new Persister(new AnnotationStrategy());
				Reader reader = new StringReader(sTempXML);
				return serializer.read(SystemMatrix.class, reader, false);
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same rule as isUserMatrixTempOlder, except the temp version is compared with the ping's task
	 * matrix UID.
	 */
	public boolean isSystemMatrixTempOlder() {

		try {

			SystemMatrix sMatrixTemp = getSystemMatrixTemp();
			boolean isSystemMatixTempOlder = true;
			if (sMatrixTemp != null) {
				logger.info("DownloadManager: before reading system Matrix ");
				if (matrixData != null && sMatrixTemp.getVersion() != null) {
					boolean is = false;
					is = AppUtil.difference(matrixData.getSystemState().getTaskMatrixUID(), sMatrixTemp.getVersion());
					if (!is) {
						isSystemMatixTempOlder = false;
					}
				}
			}
			return isSystemMatixTempOlder;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			// Read from preferences; the flag is stored only by onResponse(boolean, boolean), so
			// it is false until a user-only success has been reported there.
			boolean isAChunkCodeImplemented = isChunkingCodeImplemented();
			boolean userMatrixDownloaded;
			boolean systemMatrixDownloaded;
			if (AppUtil.isNetworkAvailable(context)) {
				logger.info("doInBackground : going to download date, user and system matrix");
				Utils.print("doInBackground: download");
				if (matrixData != null) {
					// A download is needed when the ping's UID differs from the one saved for the
					// site, or when the in-memory user matrix has no version.
					if (AppUtil.difference(matrixData.getSystemState().getUserMatrix(), AppUtil.getActiveSite().getUserMatrixUID()) ||
							(AppUtil.userMatrix != null && AppUtil.userMatrix.getVersion() == null)) {
						userMatrixDownloaded = true;
					} else {
						userMatrixDownloaded = false;
					}
				} else {
					userMatrixDownloaded = true;
				}

				if (matrixData != null) {
					if (AppUtil.difference(matrixData.getSystemState().getTaskMatrixUID(), AppUtil.getActiveSite().getTaskMatrixUID())) {
						systemMatrixDownloaded = true;
					} else {
						systemMatrixDownloaded = false;
					}
				} else {
					systemMatrixDownloaded = true;
				}

				// Stale temp files are deleted. Current ones are parsed into the new* fields and
				// their download flag is cleared, so a temp file kept from an earlier run saves a
				// download.
				boolean isSystemTempOlder = isSystemMatrixTempOlder();
				boolean isUserTempOlder = isUserMatrixTempOlder();
				if (isSystemTempOlder)
					deleteTempSystemFile();
				if (isUserTempOlder)
					deleteTempUserFile();

				if (!isSystemTempOlder) {
					newSystemMatrix = getSystemMatrixTemp();
					systemMatrixDownloaded = false;
				}
				if (!isUserTempOlder) {
					newUserMatrix = getUserMatrixTemp();
					userMatrixDownloaded = false;
				}

				// Without the chunking flag both matrices are downloaded, even if current temp
				// copies were just loaded.
				if (!isAChunkCodeImplemented) {
					userMatrixDownloaded = true;
					systemMatrixDownloaded = true;
				}

				// If nothing needs downloading and nothing was loaded from a temp file, the else
				// branch ends the run and removes the temp files.
				if (userMatrixDownloaded || newUserMatrix != null || systemMatrixDownloaded || newSystemMatrix != null) {
					createTempFiles(userMatrixDownloaded, systemMatrixDownloaded);

					setPingImageView();
					if (userMatrixDownloaded) {
						// Five tries in total: nCount 0 to 4 each call getUserMatrix, and a
						// failure at nCount 4 throws, which lands in the catch below.
						for (int nCount = 0; nCount < 5; nCount++) {
							if (getUserMatrix()) {
								break;
							} else if (nCount == 4) {
								throw new Exception("User Matrix Failed to download or validated");
							}
						}
						Log.e("User Matrix", "User Matrix downloaded");
					}
					Log.e("User Matrix", "Going to System Matrix Matrix downloaded");
					if (systemMatrixDownloaded) {
						for (int sCount = 0; sCount < 5; sCount++) {
							if (getSystemMatrix()) {
								break;
							} else if (sCount == 4) {
								throw new Exception("System Matrix Failed to download or validated");
							}
						}
						Log.e("User Matrix", "System Matrix downloaded");
					}

				} else {
					// Nothing changed, so isError stays false and newSystemMatrix stays null;
					// onPostExecute then only saves the user UID and restarts pinging.
					Log.d("doInBackground: DM ", "EndTime: " + AppUtil.getCurrentDate());
					clearMetaData();
				}
			} else {
				// No network: the failure branch in onPostExecute shows the toast.
				isError = true;
			}
		} catch (Exception e) {
			// Covers the exhausted retries too. The error flag is set and every temp file is
			// deleted, so the next run starts from scratch.
			logger.error("doInBackground : error to download." + e + " Date, user and system matrix temp files will be deleted");
			e.printStackTrace();
			resp = null;
			isError = true;
			clearMetaData();
		}
		return resp;
	}


	private boolean isChunkingCodeImplemented() {
		return Utils.getBooleanFromPref(context, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED");
	}

	private void deleteTempUserFile() {
		try {
			File file = new File(AppUtil.getActiveSiteDirectory(), "UserMatrixTemp.txt");
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteTempSystemFile() {

		try {
			File file = new File(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt");
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void isTempFileExist() {

	}

	/**
	 * fetches System Matrix as {@link String} from server at Soap Action
	 * 'GetTaskMatrixAsXml' or 'GetTaskMatrixAsXml_chunk'
	 * 
	 * @return true if successful else false
	 */
	private boolean getSystemMatrix() {

		try {

			if (matrixData != null) {
				logger.info("", "System Date Matrix: " + matrixData.getSystemState().getTaskMatrixUID());
				resp = null;
				SoapObject request;
				// A null product matrix UID selects the whole-matrix SOAP method, otherwise the
				// chunk method. onPostExecute applies the same null test to choose which product
				// downloader to start.
				if (matrixData.getSystemState().getProductMatrixUID() == null) {
					request = new SoapObject("http://appdadatabroker/", "GetTaskMatrixAsXml");
				} else {
					request = new SoapObject("http://appdadatabroker/", "GetTaskMatrixAsXml_chunk");
				}
				PropertyInfo mypi1 = new PropertyInfo();
				mypi1.setName("MatrixDate");
				mypi1.setType(DateTimeFormat.class);
				// The task matrix UID is sent as a date, converted by AppUtil.toDateTime.
				mypi1.setValue(AppUtil.toDateTime(matrixData.getSystemState().getTaskMatrixUID()));

				request.addProperty(mypi1);

				SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

				HttpTransportSE transport ;

				// Uses the configured medium timeout when a config is loaded, otherwise 20000 ms.
				if (AppUtil.configObj != null) {
					transport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj.getMediumTimeOutInMs());
				} else {
					transport = new HttpTransportSE(Constants.SERVER_URL, 20000);
				}
				if (matrixData.getSystemState().getProductMatrixUID() == null) {
					transport.call("http://appdadatabroker/GetTaskMatrixAsXml", soapEnvelope);
				} else {
					transport.call("http://appdadatabroker/GetTaskMatrixAsXml_chunk", soapEnvelope);
				}

				SoapPrimitive sResponse = (SoapPrimitive) soapEnvelope.getResponse();
				resp = sResponse.toString();
				// Collapses whitespace between tags before validation; for example "</a>\n  <b>"
				// becomes "</a><b>".
				resp = resp.replaceAll(">\\s*<", "><");

				boolean isValid = Utils.validateXML(resp);
				if (resp != null && isValid) {
					// The XML prolog is prepended and the text is written to the temp file, then
					// read back. The parsed object therefore matches the file that
					// updateConfigUIDs later copies to SystemMatrix.txt.
					String XMLSystemString = "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>" + resp;
					AppUtil.writeToFile(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt", XMLSystemString);

					String systemMatrixTempXML = AppUtil.readXMLFromFile(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt");
					serializer = new Persister(new AnnotationStrategy());
					reader = new StringReader(systemMatrixTempXML);
					logger.info("DownloadManager: before reading SystemMatrix");
					newSystemMatrix = serializer.read(SystemMatrix.class, reader, false);
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when matrixData is null, which counts as a failed try.
		return false;
	}

	/**
	 * fetches User Matrix from server at SoapAction 'GetUserMatrixAsXml'
	 */
	public boolean getUserMatrix() {
		boolean successStatus = false;
		try {
			// A null user matrix UID leaves successStatus false, so doInBackground counts it as a
			// failed try. A null matrixData throws and is caught with the same result.
			if (matrixData.getSystemState().getUserMatrix() != null) {
				logger.info("", "User Date Matrix: " + matrixData.getSystemState().getUserMatrix());
				resp = null;
				SoapObject request = new SoapObject("http://appdadatabroker/", "GetUserMatrixAsXml");
				PropertyInfo mypi1 = new PropertyInfo();
				mypi1.setName("MatrixDate");
				mypi1.setType(DateTimeFormat.class);
				mypi1.setValue(AppUtil.toDateTime(matrixData.getSystemState().getUserMatrix()));
				request.addProperty(mypi1);

				SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

				HttpTransportSE transport;
				if (AppUtil.configObj != null) {
					transport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj.getMediumTimeOutInMs());
				}else
				{
					transport = new HttpTransportSE(Constants.SERVER_URL, 20000);
				}
				transport.call("http://appdadatabroker/GetUserMatrixAsXml", soapEnvelope);

				SoapPrimitive sResponse = (SoapPrimitive) soapEnvelope.getResponse();
				resp = sResponse.toString();
				resp = resp.replaceAll(">\\s*<", "><");

				boolean isValid = Utils.validateXML(resp);
				if (resp != null && isValid) {
					reader = new StringReader(resp);

					// Indent 0 plus the prolog. The temp file holds the parsed object written back
					// out, not the raw response text.
					serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
					UserMatrix uMatrix = newUserMatrix = serializer.read(UserMatrix.class, reader, false);

					serializer.write(uMatrix, new File(AppUtil.getActiveSiteDirectory(), "UserMatrixTemp.txt"));
					successStatus = true;
				}else {
					successStatus = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			successStatus = false;
		}
		return successStatus;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The decision rests on isError and newSystemMatrix; the result string is not used.
		if (!isError) {
			// with a new system matrix the product downloads follow
			if (newSystemMatrix != null) {
				logger.info("onPostExecute: going to download task template");

				boolean isProductMatrixDownloaded = false;
				try {

					if (matrixData != null) {

						// True when the ping's product UID differs from the site's, or when there
						// is no ping data; an exception leaves it false.
						isProductMatrixDownloaded = AppUtil.difference(matrixData.getSystemState().getProductMatrixUID(), AppUtil.getActiveSite().getProductMatrixUID());
					} else {
						isProductMatrixDownloaded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// No product UID means the whole-matrix method was used, so only product images
				// are fetched next.
				if (matrixData.getSystemState().getProductMatrixUID() == null) {
					new ProductImagesDownloader(context, newSystemMatrix, this, showDialog).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (!isProductMatrixDownloaded && AppUtil.systemMatrix != null && AppUtil.systemMatrix.getProducts() != null
						&& AppUtil.systemMatrix.getProducts().size() > 0) {
					// Product matrix unchanged and products already in memory: they are staged in
					// AppUtil.products, which updateConfigUIDs attaches to the new system matrix.
					AppUtil.products.clear();
					AppUtil.products.addAll(AppUtil.systemMatrix.getProducts());
					new ProductImagesDownloader(context, newSystemMatrix, this, showDialog).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// Records the time taken for the matrix phase, then dismisses the dialog
					// before the product matrix download starts.
					endTime = Calendar.getInstance().getTimeInMillis();

					Utils.insertStringInPref(context, "SYSTEM_USER_MATRIX_DOWNLOADING_TIME", Utils.calculateTimeTaken(endTime, startTime));
					
					if (progressDialog != null && showDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					new ProductsMatrixDownloader(context, newSystemMatrix, newUserMatrix, this, matrixData, showDialog).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);

				}

			}
			else {
				// No new system matrix, so only the user UID is passed. A user matrix loaded or
				// downloaded in this run is still published.
				updateConfigUIDs(matrixData.getSystemState().getUserMatrix(), null,null);

				clearMetaData();
				EventBus.getDefault().post(new StartPing());
			}
		}
		else {
			// Failure path: clears all temp state and restarts pinging, so the next ping can
			// trigger a new attempt.
			Toast.makeText(context, R.string.failed_download, Toast.LENGTH_SHORT).show();
			clearMetaData();
			EventBus.getDefault().post(new StartPing());
		}

	}

	public void updateConfigUIDs(String newUserUID, String newSystemUID, String newProductUID) {
		try {
			Site site = AppUtil.getActiveSite();
			// Nothing is saved when the ping has no user matrix UID or no config is loaded; the
			// matrices below are published regardless.
			if(matrixData.getSystemState().getUserMatrix() != null){
				if (AppUtil.configObj != null) {
					// && binds tighter than ||, so each UID is tested separately. The site is
					// written only if at least one non-null UID differs, ignoring case; "ABC"
					// against a saved "abc" counts as unchanged.
					if (newUserUID != null && !newUserUID.equalsIgnoreCase(site.getUserMatrixUID()) || newSystemUID != null && !newSystemUID.equalsIgnoreCase(site.getTaskMatrixUID()) || newProductUID != null && !newProductUID.equalsIgnoreCase(site.getProductMatrixUID())) {
						if (newUserUID != null) {
							site.setUserMatrixUID(newUserUID);
						}
						if (newSystemUID != null) {
							site.setTaskMatrixUID(newSystemUID);
						}
						if (newProductUID != null) {
							site.setProductMatrixUID(newProductUID);
						}
						// Sites are matched by name, ignoring case, and the config file is
						// rewritten once for each match.
						for (int i = 0; i < AppUtil.configObj.getSites().size(); i++) {
							Site sit = AppUtil.configObj.getSites().get(i);
							if (site.getSiteName().equalsIgnoreCase(sit.getSiteName())) {
								AppUtil.configObj.getSites().set(i, site);
								AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("updateConfigUIDs()", "Exception updateConfigUIDs: " + e.getMessage());
			e.printStackTrace();
		}


		if(newSystemMatrix != null){
			if (AppUtil.products != null && AppUtil.products.size() > 0) {
				// Hands the staged products to the new matrix as a copy, so clearing the shared
				// list afterwards does not empty the matrix's list.
				newSystemMatrix.setProducts(new ArrayList<>(AppUtil.products));
				// Handed over: a later read of the product files starts from an empty list.
				AppUtil.products.clear();
			}else {
				Log.e("Uproduct matrix","******  Product matrix NULL    ******");
			}

			AppUtil.systemMatrix = newSystemMatrix;
		}
		if (newUserMatrix != null) {
			AppUtil.userMatrix = newUserMatrix;
			AppUtil.updateActiveUser();
		}

		EventBus.getDefault().post(new RefreshSystemMatrix());
		try {
			if (newSystemMatrix != null) {
				// The copies must run before clearMetaData, which deletes the temp files they
				// read.
				AppUtil.copyFile(new File(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt"), new File(AppUtil.getActiveSiteDirectory(),
						"SystemMatrix.txt"));
			}
			if (newUserMatrix != null) {
				AppUtil.copyFile(new File(AppUtil.getActiveSiteDirectory(), "UserMatrixTemp.txt"), new File(AppUtil.getActiveSiteDirectory(), "UserMatrix.txt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearMetaData();
	}

	/** delete the downloaded system matrix temp file and dismiss the dialog */
	public void deleteFiles() {

		try {
			File file_SystemMatrix = new File(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt");
			if (file_SystemMatrix.exists()) {
				file_SystemMatrix.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Resets the shared flag and dismisses the dialog without checking showDialog, unlike
		// clearMetaData.
		AppUtil.isDownloading = false;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** delete date and user matrix downloaded file */
	public void deleteUserFile() {
		try {
			// The date matrix temp file is not written in this class, but it is removed here along
			// with the user temp file.
			File file_DateMatrix = new File(AppUtil.getActiveSiteDirectory(), "DateMatrixTemp.txt");
			if (file_DateMatrix.exists()) {
				file_DateMatrix.delete();
			}

			File file_UserMatix = new File(AppUtil.getActiveSiteDirectory(), "UserMatrixTemp.txt");
			if (file_UserMatix.exists()) {
				file_UserMatix.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for the downloaders started in onPostExecute. true commits all three ping UIDs and
	 * the matrices; false discards the temp files. Pinging restarts in both cases.
	 */
	public void onResponse(boolean response) {
		if (response) {
			updateConfigUIDs(matrixData.getSystemState().getUserMatrix(), matrixData.getSystemState().getTaskMatrixUID(), matrixData.getSystemState().getProductMatrixUID());
		} else {
			Toast.makeText(context, R.string.failed_download, Toast.LENGTH_SHORT).show();
			clearMetaData();
		}
		EventBus.getDefault().post(new StartPing());

		Log.d("DownloadManager", "EndTime: " + AppUtil.getCurrentDate());
	}


	/**
	 * Creates empty placeholder files only when absent, so a temp file kept from an earlier run
	 * keeps its content. A failure sets isError.
	 */
	private void createTempFiles(boolean isUser, boolean isSystem) {
		try {
			// creating temporary files
			if (isUser) {
				File file_UpdateUserMatrix = new File(AppUtil.getActiveSiteDirectory(), "UserMatrixTemp.txt");
				if (!file_UpdateUserMatrix.exists()) {
					file_UpdateUserMatrix.createNewFile();
				}
			}

			if (isSystem) {
				File file_UpdateSystemMatrix = new File(AppUtil.getActiveSiteDirectory(), "SystemMatrixTemp.txt");
				if (!file_UpdateSystemMatrix.exists()) {
					file_UpdateSystemMatrix.createNewFile();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			isError = true;
		}

	}

	/**
	 * Ends a run: resets the flag, dismisses the dialog, refreshes the ping image and deletes the
	 * user, date and system temp files.
	 */
	private void clearMetaData() {
		AppUtil.isDownloading = false;
		if (progressDialog != null && showDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		setPingImageView();
		deleteUserFile();
		deleteFiles();
	}


	/**
	 * Subscribers to RefreshPingImage redraw the ping indicator; this is posted at the start of a
	 * download and again when a run ends.
	 */
	public void setPingImageView() {
		EventBus.getDefault().post(new RefreshPingImage());
	}

	/**
	 * Two-flag callback. When isSystem is true, only the download state is reset: no UIDs are
	 * saved and pinging is not restarted here.
	 */
	@Override
	public void onResponse(boolean isUser, boolean isSystem) {
		if (isUser || isSystem) {

			if (isSystem) {

				AppUtil.isDownloading = false;
				if (progressDialog != null && showDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				setPingImageView();
			} else {
				if (isUser){
					// Storing this flag stops later runs in doInBackground from forcing both
					// matrix downloads.
					Utils.insertBooleanInPref(context, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED", true);
				}
				AppUtil.isDownloading = false;
				updateConfigUIDs(matrixData.getSystemState().getUserMatrix(), matrixData.getSystemState().getTaskMatrixUID(), matrixData.getSystemState().getProductMatrixUID());
				EventBus.getDefault().post(new StartPing());
				Log.d("DownloadManager", "EndTime: " + AppUtil.getCurrentDate());
			}
		} else {
			// Both flags false: the failure is reported as an alert when the dialog was requested,
			// otherwise as a toast, and all temp files are discarded.
			if (showDialog) {
				AppUtil.showAlertBox(context, context.getString(R.string.add_parcel_error), context.getString(R.string.system_matrix_download_failed));
			} else {
				Toast.makeText(context, R.string.failed_download, Toast.LENGTH_SHORT).show();
			}
			clearMetaData();
			EventBus.getDefault().post(new StartPing());
		}
	}
}
