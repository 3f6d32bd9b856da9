/*
 * Holds delivery records and uploads them to the server as multipart form posts. When connected,
 * SendAmountToServer starts a loadDataToServer task. When offline, it saves a copy of the record
 * with a random delivery_temp_id and marks the record's daily manifest entry as completed. The
 * task builds the form on a background thread from the record's text fields and its photo and
 * signature files, and after a success status it updates the local row matching the record's temp
 * id. It then reports on the UI thread to the delegate captured when the task was created.
 * getNewHttpClient supplies the HTTP client, and the static finders and deletes query rows by
 * manifest id or temp id.
 */
package com.zentedor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.modelmapper.ModelMapper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RecordDeliveryInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "delivery_temp_data")
	public String delivery_temp_data = "";

	@ModelMapper(JsonKey = "manifest_id")
	public int manifest_id = 0;

	/**
	 * Zero for a record never saved offline; an offline save gives it a random int, and 1 is
	 * written after that row is uploaded.
	 */
	@ModelMapper(JsonKey = "delivery_temp_id")
	public int delivery_temp_id = 0;

	@ModelMapper(JsonKey = "photo_base")
	public String photo_base = "";

	@ModelMapper(JsonKey = "sign_base")
	public String sign_base = "";

	@ModelMapper(JsonKey = "image_uri")
	public String image_uri = "";

	@ModelMapper(JsonKey = "image_from")
	public String image_from = "";

	@ModelMapper(JsonKey = "img_uri")
	public String img_uri = "";

	@ModelMapper(JsonKey = "sign_uri")
	public String sign_uri = "";

	@ModelMapper(JsonKey = "uri_type")
	public String uri_type = "";

	/**
	 * Path to an image file; the upload decodes it and sends a re-compressed JPEG rather than the
	 * file itself.
	 */
	@ModelMapper(JsonKey = "photo_file")
	public String photo_file = "";

	/**
	 * Path to the signature image, uploaded the same way as photo_file.
	 */
	@ModelMapper(JsonKey = "sign_file")
	public String sign_file = "";

	@ModelMapper(JsonKey = "note")
	public String note = "";

	@ModelMapper(JsonKey = "delivery_date")
	public String delivery_date = "";

	@ModelMapper(JsonKey = "latitude")
	public String latitude = "";

	/**
	 * Sent under the form field longitude.
	 */
	@ModelMapper(JsonKey = "laungitude")
	public String laungitude = "";

	@ModelMapper(JsonKey = "delivery_time")
	public String delivery_time = "";
	
	/**
	 * Uploaded only when ArrivalTime is non-empty.
	 */
	@ModelMapper(JsonKey = "odometer_reading")
	public String OdoMeterReading = "";
	
	@ModelMapper(JsonKey = "arrival_time")
	public String ArrivalTime = "";

	/**
	 * Static and replaced on every SendAmountToServer call. Each upload keeps the delegate of its
	 * own call, so its callbacks do not go to a later one.
	 */
	public static ModelDelegates.UniversalDelegate m_delegate;

	/**
	 * Copies all rows into a new list; it is empty, never null, when there are no rows or the
	 * query fails.
	 */
	public static ArrayList<RecordDeliveryInfo> getAllSendDeliveryData() {
		ArrayList<RecordDeliveryInfo> info = new ArrayList<RecordDeliveryInfo>();
		try {
			List<RecordDeliveryInfo> user = AdlApplication.Connection()
					.findAll(RecordDeliveryInfo.class);
			if (user != null && user.size() > 0) {
				info = new ArrayList<RecordDeliveryInfo>(user);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Returns the first row with this manifest_id, or null when none matches or the query fails.
	 */
	public static RecordDeliveryInfo getRecordDeliveryInfoByMenifestId(
			int manifestId) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper.toSQLName("manifest_id");
			List<RecordDeliveryInfo> info = connection.find(
					RecordDeliveryInfo.class, sqlname + "=?",
					new String[] { String.valueOf(manifestId) });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void ClearDB() {
		try {
			AdlApplication.Connection().delete(RecordDeliveryInfo.class);
		} catch (final Exception ex) {
			Utils.LogException(ex);
		}
	}

	/**
	 * info is read on both paths, so it must not be null; a null del means no result is reported.
	 */
	public static void SendAmountToServer(ModelDelegates.UniversalDelegate del,
			final RecordDeliveryInfo info) {
		m_delegate = del;
		if (NetworkConnectivity.isConnected()) {

			new loadDataToServer(info).execute();

		} else {
			// An earlier offline row for the same manifest whose temp id is negative is removed,
			// together with any other rows sharing that id, before the new row is saved; rows with
			// a positive temp id are kept.
			RecordDeliveryInfo stored_info = getRecordDeliveryInfoByMenifestId(info.manifest_id);
			if (stored_info != null) {
				if (stored_info.delivery_temp_id < 0) {
					ClearDbById(stored_info.delivery_temp_id);
				}
			}

			try {
				RecordDeliveryInfo report = AdlApplication.Connection()
						.newEntity(RecordDeliveryInfo.class);
				// Only these fields are copied; photo_base, sign_base, image_uri, image_from,
				// img_uri, sign_uri and uri_type are not set on the stored row.
				report.delivery_temp_data = info.delivery_temp_data;
				report.manifest_id = info.manifest_id;
				// Used later by getDeliveryDataByTempId to find this row once it has been uploaded.
				report.delivery_temp_id = Utils.getRandomInt();
				report.OdoMeterReading = info.OdoMeterReading;
				report.ArrivalTime = info.ArrivalTime;
				report.photo_file = info.photo_file;
				report.sign_file = info.sign_file;
				report.latitude = info.latitude;
				report.laungitude = info.laungitude;
				report.delivery_date = info.delivery_date;
				report.delivery_time = info.delivery_time;
                 
				report.note = info.note;
				report.save();
				// Manifest 0 skips this step; otherwise the matching DailyManifasteInfo gets its
				// delivery button retitled Completed and hidden. Any exception here goes to the
				// failure callback after the delivery row has already been saved.
				if (info.manifest_id != 0) {
					DailyManifasteInfo dailyInfo = DailyManifasteInfo.getDailyManifestInfoById(info.manifest_id);
					dailyInfo.delivery_button_title = "Completed";
					dailyInfo.delivery_button_visibility = "Hide";
					dailyInfo.save();
				}
				if (m_delegate != null) {
					m_delegate.CallDidSuccess(null);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (m_delegate != null) {
					m_delegate
							.CallFailedWithError("Something went wrong!\nPlease try again later.");
				}
			}
		}
	}

	/**
	 * Performs one upload per instance, and an AsyncTask instance can be executed only once.
	 * doInBackground runs off the UI thread and onPostExecute runs on it, and the fields below
	 * carry results between the two.
	 */
	public static class loadDataToServer extends
			AsyncTask<Void, Void, Void> {

		List<String> response;
		/**
		 * Starts as an empty string and is replaced by the response body.
		 */
		String jsonString = "";
		RecordDeliveryInfo r_info;
		String filepath;
		ServiceResponse res;
		/**
		 * Status value from the response; it stays null when any step before parsing throws, which
		 * onPostExecute treats as a failed attempt.
		 */
		String error_str;
		String msg;
		int error;
		// The delegate of the SendAmountToServer call that made this upload.
		ModelDelegates.UniversalDelegate delegate = m_delegate;

		public loadDataToServer(RecordDeliveryInfo info) {
			r_info = info;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The helper only builds the request URL; the post itself is sent by the client from
			// getNewHttpClient.
			ServiceHelper helper = new ServiceHelper(
					ServiceHelper.DELIVERY_CREATE,
					ServiceHelper.RequestMethod.POST);
			String final_str = helper.getFinalUrl();

			try {
				HttpClient client = getNewHttpClient();
				MultipartEntity mpe = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// Manifest id, notes, date and time are always sent; latitude and longitude are
				// sent only when non-empty.
				mpe.addPart("manifest_id",
						new StringBody(String.valueOf(r_info.manifest_id)));
				mpe.addPart("notes", new StringBody(r_info.note));
				mpe.addPart("delivery_date",
						new StringBody(String.valueOf(r_info.delivery_date)));

				if (r_info.latitude != null && r_info.latitude.length() > 0) {
					mpe.addPart("latitude",
							new StringBody((r_info.latitude)));
				}
				if (r_info.laungitude != null
						&& r_info.laungitude.length() > 0) {
					mpe.addPart("longitude",
							new StringBody(String.valueOf(r_info.laungitude)));
				}

				mpe.addPart("delivery_time",
						new StringBody(String.valueOf(r_info.delivery_time)));
				
				// The odometer reading goes with a non-empty arrival time, even if the reading
				// itself is empty, and is omitted otherwise.
				if(r_info.ArrivalTime != null && r_info.ArrivalTime.length()>0){
					mpe.addPart("arrival_time",
							new StringBody(String.valueOf(r_info.ArrivalTime)));
					
					mpe.addPart("odometer_reading",
							new StringBody(String.valueOf(r_info.OdoMeterReading)));
				}
				
				// The photo is decoded and re-encoded as JPEG at quality 50, then sent from memory
				// as a part named photo with file name test.jpg. If the file cannot be decoded,
				// decodeFile returns null and the resulting exception ends the attempt as a
				// failure.
				if (r_info.photo_file != null && r_info.photo_file.length() > 0) {

					File file1 = new File(r_info.photo_file);
					Bitmap bm = BitmapFactory.decodeFile(r_info.photo_file);
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 50, bs);
					byte[] byteArray = bs.toByteArray();

					ContentBody fb = new FileBody(
							new File(r_info.photo_file), "image/jpeg");
					mpe.addPart("photo", new ByteArrayBody(byteArray,
							"image/jpeg", "test.jpg"));
					Log.i("FilePath==========>", r_info.photo_file);
				}
				// The signature follows the same path as the photo, under the part name signature.
				if (r_info.sign_file != null && r_info.sign_file.length() > 0) {

					File file1 = new File(r_info.sign_file);
					Bitmap bm = BitmapFactory.decodeFile(r_info.sign_file);
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 50, bs);
					byte[] byteArray = bs.toByteArray();

					ContentBody fb = new FileBody(new File(r_info.sign_file),
							"image/jpeg");
					mpe.addPart("signature", new ByteArrayBody(byteArray,
							"image/jpeg", "test.jpg"));
					Log.i("FilePath==========>", r_info.sign_file);
				}

				HttpPost httppost = new HttpPost(final_str);

				// Both headers come from the current user; a null user throws here and the attempt
				// ends with Try Again.
				httppost.setHeader("apiKey", UserInfo.getUser().apiKey);
				httppost.setHeader("secretKey", UserInfo.getUser().secretKey);
				httppost.setEntity(mpe);
				HttpResponse responses = client.execute(httppost);

				jsonString = EntityUtils.toString(responses.getEntity());

				// EntityUtils.toString reads the whole body as one string; a body that is not a
				// JSON object throws and leaves error_str null.
				if (jsonString != null) {
					res = new ServiceResponse();

					JSONObject json = new JSONObject(jsonString);

					error_str = json.optString("status");
					if (error_str.equalsIgnoreCase("error")) {
						msg = json.optString("msg", error_str);
					} else {
						// Mark the locally stored record as sent
						if (r_info.delivery_temp_id != 0) {
							RecordDeliveryInfo stored_info = getDeliveryDataByTempId(r_info.delivery_temp_id);
							if (stored_info != null) {
								stored_info.copyFrom(r_info);

								// The value 1 replaces the random temp id, so
								// getDeliveryDataByTempId with the old id no longer finds this
								// row.
								stored_info.delivery_temp_id = 1;

								stored_info.save();
							}
						}
					}
				}

			} catch (Exception e) {
				// Errors before the status is read leave error_str null. An error while updating
				// the stored row after a success status still lets onPostExecute report success.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Only a parsed status decides the outcome; when there is none, the delegate gets Try
			// Again.
			if (jsonString != null && error_str != null) {

				if (error_str.equalsIgnoreCase("error")) {
					if (delegate != null) {
						// The delegate receives the server's msg, or the status value itself when
						// there is no msg.
						delegate.CallFailedWithError(msg);
					}
				} else {
					if (delegate != null) {
						delegate.CallDidSuccess(null);
					}
				}

			} else {
				if (delegate != null) {
					delegate.CallFailedWithError("Try Again");
				}
			}

		}
	}

	/**
	 * Returns a client using HTTP/1.1 and UTF-8 content, plain sockets on port 80, and SSL sockets
	 * on 443 with strict host name checks, all behind a thread-safe connection manager. If
	 * building it throws, a default client is returned instead.
	 */
	public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

	/**
	 * Deletes every row with this temp id; SendAmountToServer calls it for negative ids before an
	 * offline save.
	 */
	public static void ClearDbById(int delivery_temp_id) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper
					.toSQLName("delivery_temp_id");
			List<RecordDeliveryInfo> info = connection.find(
					RecordDeliveryInfo.class, sqlname + "=?",
					new String[] { "" + delivery_temp_id });
			if (info != null && info.size() > 0) {
				for (RecordDeliveryInfo tmp : info) {
					tmp.delete();
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row with this temp id, or null; used after an upload to find the row that
	 * was saved offline.
	 */
	public static RecordDeliveryInfo getDeliveryDataByTempId(int temp_id) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper
					.toSQLName("delivery_temp_id");
			List<RecordDeliveryInfo> info = connection.find(
					RecordDeliveryInfo.class, sqlname + "=?",
					new String[] { "" + temp_id });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 70 and returns it as a single line of Base64 with no
	 * line breaks; returns null if encoding throws an Exception.
	 */
	public static String DoBase64(Bitmap Img) {
		String base64image;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Img.compress(Bitmap.CompressFormat.JPEG, 70, out);

		byte[] b = out.toByteArray();

		try {
			// A garbage collection is requested just before the Base64 string is built from the
			// byte array.
			System.gc();
			base64image = Base64.encodeToString(b, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			base64image = null;
		}
		catch (OutOfMemoryError e){
			// Retry with a lower JPEG quality
			out = new ByteArrayOutputStream();
			// Only an OutOfMemoryError during encoding leads to this retry at quality 50.
			Img.compress(Bitmap.CompressFormat.JPEG, 50, out);
			b = out.toByteArray();
			base64image = Base64.encodeToString(b, Base64.NO_WRAP);
			Log.e("EWN","Out of memory error catched");
		}
		return base64image;
	}
}
