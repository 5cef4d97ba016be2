/*
 * Uploads recorded recitations that the database lists as not yet uploaded to an S3 bucket, one
 * object per file. onCreate builds a background HandlerThread, the S3 client and a GMT date
 * formatter. onStartCommand reloads UserInfo from preferences and queues an upload pass. The
 * start, connectivity, new-recording and upload entry points only post messages, so passes run one
 * at a time on the handler thread. A pass with any failure queues another pass five minutes later.
 */
package net.lanvivex.android.mohafez.lite.usercollaboration;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class UploadRecordedVoicesService extends Service {

	private UploadRecordedVoicesServiceBinder binder = new UploadRecordedVoicesServiceBinder();
	/**
	 * Set only in onStartCommand and read on the handler thread to pick the network rule and build
	 * object names.
	 */
	private UserInfo userInformation;
	private Looper serviceLooper;
	private ServiceHandler handler;
	/**
	 * Written by notifyConnectivityChanged on the caller's thread just before it posts, then read
	 * when that message is handled.
	 */
	private boolean hasInternetConnection;
	private ContentResolver resolver;
	private AmazonS3Client s3Client;
	private DataBaseAccess db;
	/**
	 * Formats each file's last-modified time in GMT with US digits, so object names don't depend
	 * on the device's zone or locale.
	 */
	private SimpleDateFormat formatter;
	private String USER_NAME;
	private static String ACCESS_TOKEN;
	private String deviceId;
	
	private static final int ONE_MINIUTE_IN_MILLIS = 60000;
	private static final int HANDLE_CONNECTIVITY_CHANGED = 1;
	private static final int HANDLE_NEW_RECORDED_VOICE_ADDED = 2;
	private static final int HANDLE_UPLOAD_RECORDED_VOICES = 3;
	/**
	 * 5 × 60000 gives 300000 ms, the delay before a retry pass.
	 */
	private static final int FALIURE_RESCHEDULE_IN_MINUTES = 5;
	private static char[] sequence = {'>', 'T', 'E', 'R', 'C', 'E', 'S', '_',
										'R', 'E', 'D', 'L', 'O', 'H', 'E', 'C',
										'A', 'L', 'P', '<'};
	
	// Binder given to clients
	public class UploadRecordedVoicesServiceBinder extends Binder{
		public UploadRecordedVoicesService getService(){
			return UploadRecordedVoicesService.this;
		}
	}

	public UploadRecordedVoicesService(){
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Uploads do network and file I/O, so they run on this background-priority looper instead
		// of the main thread; onDestroy quits it.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		serviceLooper = thread.getLooper();
		handler = new ServiceHandler(serviceLooper);
		
		db = ((MohafezApplication)getApplication()).getDataBaseAccess();
		
		USER_NAME = getString(R.string.user_name);
		ACCESS_TOKEN = getString(R.string.access_token); 
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
        String pass = new String(sequence);
        pass = new StringBuilder(pass).reverse().toString(); // the secret is stored reversed
		s3Client = new AmazonS3Client(new BasicAWSCredentials(ACCESS_TOKEN, pass));
		deviceId = Helper.getDeviceId(this);
		resolver = getContentResolver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		userInformation = new UserInfo(this);
		UploadRecordedVoices();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		serviceLooper.quit();
		super.onDestroy();
	}

	public void notifyConnectivityChanged(boolean hasInternetConnection){
		this.hasInternetConnection = hasInternetConnection;
		Message msg = new Message();
		msg.what = HANDLE_CONNECTIVITY_CHANGED;
		handler.sendMessage(msg);
	}

	public void notifyAddingNewRecordVoice(){
		Message msg = new Message();
		msg.what = HANDLE_NEW_RECORDED_VOICE_ADDED;
		handler.sendMessage(msg);
	}
	
	public void UploadRecordedVoices(){
		Message msg = new Message();
		msg.what = HANDLE_UPLOAD_RECORDED_VOICES;
		handler.sendMessage(msg);
	}

	class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// A connectivity change starts a pass only when the new state reports a connection;
			// losing the network just records the flag.
			case HANDLE_CONNECTIVITY_CHANGED:
				if (hasInternetConnection)
					handleUploadRecordedVoices();				
				break;
			case HANDLE_NEW_RECORDED_VOICE_ADDED:
				handleUploadRecordedVoices();
				break;
			case HANDLE_UPLOAD_RECORDED_VOICES:
				handleUploadRecordedVoices();
				break;
			}
		}

		private void handleUploadRecordedVoices(){
			
			// With no usable network the pass ends without touching any file, and no retry is
			// queued from here.
			if (Helper.isNetworkAvailable(UploadRecordedVoicesService.this, userInformation.isAnyNetworkUsed())){
				
				try {
					// A recording that can't be read or copied counts as a failed upload, like an S3
					// failure, so the other files still go and a retry is scheduled.
					List<QuranRecordedFile> files = db.listQuranRecordedFileNotUploaded();
					int failedFilesCount = 0;
					
					for(QuranRecordedFile file : files) {
						try {
							boolean uploadSuccessful = true;
							File inputFile =  new File(file.getFilePath());
							InputStream in = new FileInputStream(file.getFilePath());
							// Each recording is copied to a file of the same name in the cache
							// directory, and that copy is what gets streamed, while the content
							// length is taken from the original file.
							String tmpPath = getCacheDir()+File.separator+inputFile.getName();
							OutputStream out = new FileOutputStream(tmpPath);
		                    Helper.copyFile(in,out);
		                    InputStream inStream = new FileInputStream(tmpPath);
							ObjectMetadata metadata = new ObjectMetadata();
							Uri tmpUri = Uri.parse(tmpPath);
							metadata.setContentType(resolver.getType(tmpUri)); //define the type of the file content
							metadata.setContentLength(inputFile.length());  
							Log.d("Alex Rivers", "handleUploadRecordedVoices:inputFile "+inputFile.length());
							String filename = "";
							// The name joins, with commas, the upload time in millis, the GMT
							// last-modified time, age, f or m, the tajweed rating cast to int (3.5
							// becomes 3), accent, rewaya id, sura id and the original file name.
							if (userInformation != null) {
								Date lastModified = new Date(inputFile.lastModified());
								filename = System.currentTimeMillis()+","+
										formatter.format(lastModified)+","+
										userInformation.getAgeValue()+","+
										(userInformation.isFemale()? "f" : "m")+","+
										(int)userInformation.getTajweedRateValue()+","+
										userInformation.getLanguageAccentValue()+","+
										file.getRewayaId()+","+
										file.getSuraId()+","+
										inputFile.getName();
							}
						
							try{
							
								// Objects go under 16khz/ followed by the device id, so each
								// device's uploads share one prefix.
								PutObjectRequest request = new PutObjectRequest(USER_NAME,
										"16khz/"+deviceId+"/"+filename,
										inStream,
										metadata);
								s3Client.putObject(request);
							}catch (AmazonServiceException ase) {
								uploadSuccessful = false;
								ase.printStackTrace();
							} catch (AmazonClientException ace) {
								uploadSuccessful = false;
								ace.printStackTrace();
			                } finally {
			                	// The finally block runs for both service and client errors, so
			                	// the stream is closed and the row updated either way: success
			                	// marks the file uploaded with the name used, while failure stores
			                	// the name with false and counts it.
			                	inStream.close();
			                	if (uploadSuccessful) {
			                		db.setQuranRecordedFileUploaded(file, filename, true);
			                	}else {
			                		failedFilesCount++;
			                		db.setQuranRecordedFileUploaded(file, filename, false);
			                	}
			                }
						} catch (IOException e) {
							// This file waits for the next pass; the rest are still uploaded.
							e.printStackTrace();
							failedFilesCount++;
						}
	    			}
					
					// A retry is queued only if some file failed and no upload pass is already
					// waiting, so repeated failures don't stack delayed passes.
					if ((failedFilesCount > 0)
							&& (! handler.hasMessages(HANDLE_UPLOAD_RECORDED_VOICES))) {
						//Service should reschedule itself as there are uploading failed for some reason.
						handleFailure();
					}
				}catch(Exception e) {
					// Any other exception ends the pass after printing it, with no retry queued.
					e.printStackTrace();
				}
			}
		}

		private void handleFailure() {
			if (Helper.isNetworkAvailable(UploadRecordedVoicesService.this, userInformation.isAnyNetworkUsed())){
				// Clearing all pending messages first leaves one delayed pass 300000 ms away; it
				// also drops queued connectivity or new-recording messages, which that pass covers
				// since it lists every row not yet uploaded.
				handler.removeCallbacksAndMessages(null);
				Message msg = new Message();
				msg.what = HANDLE_UPLOAD_RECORDED_VOICES;
				int delayTime = FALIURE_RESCHEDULE_IN_MINUTES * ONE_MINIUTE_IN_MILLIS;
				handler.sendMessageDelayed(msg, delayTime);
			}
		}
	}
}
