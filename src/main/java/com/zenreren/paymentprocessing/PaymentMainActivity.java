/*
 * Runs a purchase on one screen that swaps between an operator form, an OTP form and a result
 * panel. onCreate posts a JSON customer-detection request. onSuccess tells replies apart by their
 * format and keys rather than by request tag: a JSON reply leads either to the OTP path or to the
 * operator form, and XML replies carry the OTP or payment outcome. The OTP path registers
 * smsReceiver, which can prefill the code, and the confirm button posts the payment. Every outcome
 * ends in showTransactionResult, and the finish button broadcasts the stored step, reason, id and
 * raw reply before closing.
 */
package com.zenreren.paymentprocessing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenreren.paymentprocessing.control.asyncimageview.AsyncImageView;
import com.zenreren.servercommunication.AsyncHttpCommunication;
import com.zenreren.servercommunication.AsyncHttpCommunication.ResponseListener;
import com.zenreren.servercommunication.AsyncHttpCommunication.Type;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.ImageCache;
import app.core.JitteredBackoff;
import app.core.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as both the HTTP response listener and the click listener for its own buttons, so all
 * network replies and button presses arrive in onSuccess, onFailure and onClick.
 */
@SuppressLint("DefaultLocale")
public class PaymentMainActivity extends Activity implements ResponseListener,OnClickListener {
	private TextView remarkText;
	private TextView amountText;
	private TextView otpNotEnteredText;
	private TextView phoneNotEnteredText;
	private TextView statusText;
	private TextView otpHintText;
	private EditText otpEdit;
	private EditText phoneEdit;
	private RadioGroup operatorRadioGroup;
	private Button confirmButton;
	private Button closePopupButton;
	private Button cancelButton;
	private Button cancelOperatorButton;
	private Button finishButton;
	private ProgressBar progressBar;
	private RelativeLayout transactionScreen;
	private ScrollView otpScreen;
	private ScrollView operatorScreen;
	private AsyncImageView itemImageView;
	private String tag = "PaymentMainActivity";
	private JSONObject paymentParams;
	/**
	 * Generated once in onCreate and sent with the detection, OTP and payment requests, which ties
	 * the three steps together.
	 */
	private String requestTokenId;
	/**
	 * Static like msisdn, operatorName and transactionStatus, so these keep their values across
	 * instances of this activity in the same process.
	 */
	private static boolean customerDiscovered = false;
	/**
	 * Result code, where 1 is cancelled, 2 failed and 3 succeeded. showTransactionResult writes it
	 * and the finish button broadcasts it; it starts at 1.
	 */
	private static int currentStep = 1;
	private AsyncHttpCommunication httpTask;
	private Context context;
	/**
	 * Set only from the operator form, as "91" followed by the typed number.
	 */
	private static String msisdn;
	private static String operatorName = "operator_name";
	/**
	 * Matches incoming SMS broadcasts; smsReceiver is registered with it only once an OTP is
	 * expected.
	 */
	private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	/**
	 * Status from the OTP generation reply; confirm posts a payment only when this equals
	 * "success".
	 */
	private String itemStatus;
	private static String errorMessage = "default";
	/**
	 * Appended to the failure text and broadcast as errorreason; cancel and success overwrite it
	 * with fixed markers.
	 */
	private String errorReason = "error_transaction";
	private static String transactionStatus;
	/**
	 * Stays "No_Id" until an XML reply assigns its transaction-id.
	 */
	private String transactionId = "No_Id";
	/**
	 * Raw body of the most recent reply, broadcast as completeResponse.
	 */
	private String lastResponse;
	private String itemId;
	private String itemName;
	private String itemIcon;
	private String packageName;
	private double price;
	public ExecutorService executor;
	/**
	 * Each new thread gets the next counter value, starting at 1. AtomicInteger keeps the numbers
	 * unique even when threads are created concurrently.
	 */
	public static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);
		@Override
		public final Thread newThread(Runnable r) {
			return new Thread(r, new StringBuilder("GreenDroid thread #").append(counter.getAndIncrement()).toString());
		}
	};
	
	private View contentView = null;
	/**
	 * Looked up in onCreate before applyTypeface compares view ids against it.
	 */
	private static int actionBarTitleId;
	public ImageCache imageCache;
	/**
	 * Walks the view tree depth first and gives every TextView the typeface stored in
	 * JitteredBackoff.defaultTypeface. The assets are loaded again on each recursive call, and a
	 * failure while loading is printed and stops the walk below that view.
	 */
	private static void applyTypeface(Context context, View view) {
		try {
			Typeface.createFromAsset(context.getAssets(), "\u2000 \u2005");
			Typeface.createFromAsset(context.getAssets(), "\u2029\u2002\f");
			JitteredBackoff.defaultTypeface = Typeface.createFromAsset(context.getAssets(), "\u2001\t ");
			
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					applyTypeface(context, vg.getChildAt(i));
				}
			} else if (view instanceof TextView) {
				if(view.getId()==PaymentMainActivity.actionBarTitleId) {
					((TextView) view).setTypeface(JitteredBackoff.defaultTypeface);
				} else {					
					((TextView) view).setTypeface(JitteredBackoff.defaultTypeface);
				}
			}else if (view instanceof Button) {
				((Button) view).setTypeface(JitteredBackoff.defaultTypeface);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The views and listeners must exist before the intent extras fill them, and the request token
	 * must exist before the detection request that carries it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		try {
			// Errors from starting the crash-reporting session are ignored so that they cannot
			// stop the payment screen from opening.
			Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		} catch (Exception e) {	
		}		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_main);
		remarkText=(TextView) findViewById(R.id.txttransactionremark);
		amountText=(TextView) findViewById(R.id.txttrnAmount);
		otpNotEnteredText=(TextView) findViewById(R.id.txtOtpnotentered);
		statusText=(TextView) findViewById(R.id.txttransactionStatus);
		otpHintText=(TextView)findViewById(R.id.otpHint);
		itemImageView=(AsyncImageView)findViewById(R.id.imageView1);
		confirmButton=(Button) findViewById(R.id.btnConfirm);
		cancelButton=(Button) findViewById(R.id.btnCancel);
		otpEdit=(EditText) findViewById(R.id.editOTP);
		finishButton=(Button) findViewById(R.id.btnFinish);
		phoneNotEnteredText=(TextView)findViewById(R.id.txtphonenotentered);
		operatorRadioGroup=(RadioGroup) findViewById(R.id.radioGroup1);
		phoneEdit=(EditText)findViewById(R.id.editPhone);
		closePopupButton=(Button)findViewById(R.id.btn_close_popup);
		cancelOperatorButton=(Button)findViewById(R.id.btnCancelOperator);
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		// Stays visible while detection runs; onSuccess hides it when a reply arrives.
		progressBar.setVisibility(View.VISIBLE);
		otpScreen=(ScrollView)findViewById(R.id.otp_screen);
		transactionScreen=(RelativeLayout)findViewById(R.id.transaction_screen);
		operatorScreen=(ScrollView)findViewById(R.id.operator_screen);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cancelOperatorButton.setOnClickListener(this);
		closePopupButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		context=this;
		Intent myRecIntent=getIntent();
		// Each extra is read only when present; otherwise the field stays null, or 0 for price.
		if(getIntent().hasExtra("ITEMID"))
		itemId=myRecIntent.getStringExtra("ITEMID");
		if(getIntent().hasExtra("ITEMNAME"))
		itemName=myRecIntent.getStringExtra("ITEMNAME");
		if(getIntent().hasExtra("PRICE"))
		price=myRecIntent.getDoubleExtra("PRICE", 0);
		if(getIntent().hasExtra("ITEMICON")) {
		itemIcon=myRecIntent.getStringExtra("ITEMICON");
		itemImageView.setUrl(itemIcon);
		}
		if(getIntent().hasExtra("PACKAGE")) {
		packageName=myRecIntent.getStringExtra("PACKAGE");
		}
		PaymentMainActivity.actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		remarkText.setText(String.format(context.getResources().getString(R.string.transactionremark),itemName.toUpperCase()));
		// For a price of 49.5 this shows the rupee string followed by "49.5".
		amountText.setText(context.getResources().getString(R.string.rupee) + String.valueOf(price));
		contentView = findViewById(android.R.id.content);
		applyTypeface(context,contentView.getRootView());
		SecureRandom random=new SecureRandom();
		// 130 random bits written in base 32 give a token of at most 26 characters drawn from 0-9
		// and a-v, so it needs no XML escaping later.
		requestTokenId=new BigInteger(130,random).toString(32);		
		Map<String,String> deviceParams=new HashMap<String,String>();	
		deviceParams.put("application_name", "App Bazaar");
		deviceParams.put("merchant_key", "YOUR_MERCHANT_KEY");
		deviceParams.put("request_id",requestTokenId);
		deviceParams.put("country_name", "India");
		// Detection is the only JSON request; the later requests are XML, which is how onSuccess
		// recognises this reply.
		paymentParams=JitteredBackoff.toJsonObject(deviceParams);			
		Bundle params = new Bundle();
		params.putString("payparams", paymentParams.toString());
		startRequest("https://api.ipayy.com/v001/c/dc/detectcustomer", params, 1,Type.POST_JSON);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the superclass here; it opens the cancel confirmation instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelDialog();    
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showCancelDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(R.string.cancelpurchase);
		// The dialog cannot be dismissed by back or by touching outside it, so the user must
		// choose: yes shows the cancelled result, no just closes the dialog.
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {	
				showTransactionResult(1);
			}
		})
		.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {	
				dialog.cancel();
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
	
	/**
	 * When the device is offline nothing is sent and neither listener callback runs, so callers
	 * must handle the offline case themselves, as onClick does.
	 */
	private void startRequest(String url, Bundle query, int actionTag,Type type) {		
		if(JitteredBackoff.isOnline(context)) {
		httpTask = new AsyncHttpCommunication(context, url, query, actionTag,type);
		// The listener is attached before execute so that the reply reaches this activity.
		httpTask.listener = this;
		httpTask.execute();
		}
	}
	private void showOtpScreen() {
		progressBar.setVisibility(View.GONE);
		String hintText="";
		try {
			if(customerDiscovered) {
				// The hint takes a number, the price and the number again; a discovered customer
				// has no typed number, so both slots are blank.
				hintText=String.format(context.getResources().getString(R.string.otphint),"",price,"");
			} else {
				hintText=String.format(context.getResources().getString(R.string.otphint),msisdn,price,msisdn);					
				}
			otpHintText.setText(hintText);
			otpScreen.setVisibility(View.VISIBLE);
			transactionScreen.setVisibility(View.GONE);
			operatorScreen.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}		
	@SuppressLint("DefaultLocale")
	private void showTransactionResult(int transactionStatus) {
		remarkText.setText(itemName.toUpperCase());
		currentStep=transactionStatus;
		otpScreen.setVisibility(View.GONE);
		transactionScreen.setVisibility(View.VISIBLE);
		operatorScreen.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// Stops OTP prefilling once the flow has an outcome; this is harmless if the receiver was
		// never registered.
		unregisterSmsReceiver();
		switch(transactionStatus) {
		case 1 :statusText.setText(getResources().getString(R.string.trancancelled));
		errorReason="Paymentcancelledbyuser";
		break;					
		// For failures the caller must set errorReason first, because it is appended here.
		case 2 :statusText.setText(getResources().getString(R.string.tranfailed)+errorReason);
		break;
		// With a price of 10.0 the text ends in "10.0".
		case 3 :statusText.setText(getResources().getString(R.string.transuccess)+String.valueOf(price));
		errorReason="Paymentsuccessful";
		break;		
		}
	}
	/**
	 * Prefills the OTP field from a matching SMS. Any exception while decoding or parsing is
	 * swallowed, so a malformed message is simply ignored.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Accepts any sender whose display address contains "ipay" in any letter case.
			String desiredPattern = ".*[iI][pP][aA][yY].*";
			if (extras != null) {
				try {
					// The "pdus" extra holds one raw PDU per message part, and each part is
					// decoded separately.
					Object[] smsextras = (Object[]) extras.get("pdus");
					for (int i = 0; i < smsextras.length; i++) {
						SmsMessage smsmsg = SmsMessage
								.createFromPdu((byte[]) smsextras[i]);
						String strMsgSrc = smsmsg.getDisplayOriginatingAddress();
						String strMsg = smsmsg.getDisplayMessageBody();
						if (strMsgSrc.matches(desiredPattern)) {
							// This check is case-sensitive, although the pattern below ignores
							// case.
							if(strMsg.contains("OTP")) {
								// The greedy start ties the match to the last "OTP" that is
								// followed by a number, and the group takes the first standalone
								// digit run after it; "Your OTP is 482913" yields "482913".
								Pattern p = Pattern.compile(".*OTP.*?\\b(\\d+)\\b",Pattern.CASE_INSENSITIVE);
								Matcher m=p.matcher(strMsg);
								String out=null;
								if(m.find()){
									try {
										out=m.group(1);
									} catch (IllegalStateException e) {
									}
								}
								if (out != null) {
									// This only fills the field; the user still has to press
									// confirm to pay.
									otpEdit.setText(out);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Unregisters on every destroy, because the flow may end without ever reaching a result.
		unregisterSmsReceiver();
		super.onDestroy();
	}
	/**
	 * Returns false when unregistering throws, for example when the receiver was never registered
	 * or has already been unregistered; both showTransactionResult and onDestroy rely on this.
	 */
	private boolean unregisterSmsReceiver() {
		try {
			unregisterReceiver(smsReceiver);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	// Escapes characters that would change the structure of the XML request
	private static String escapeXml(String value) {
		// Null stays null, which string concatenation then writes as the text "null".
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// "A&B<1>" becomes "A&amp;B&lt;1&gt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	@Override
	public void onSuccess(String response) {
		lastResponse=response;
		if(progressBar.getVisibility()==View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
		// A JSON reply can only answer the detection request.
		if(JitteredBackoff.isJson(response)) {	
			try {
				JSONObject jsonRootObject=(JSONObject)new JSONTokener(response).nextValue();
				// A missing or non-boolean "discovered" throws JSONException, which ends the flow
				// as a server failure.
				customerDiscovered=jsonRootObject.getBoolean("discovered");
				if(customerDiscovered) {	
					// The receiver is registered before the OTP request goes out, so an SMS that
					// arrives quickly is still caught.
					registerReceiver(smsReceiver,smsFilter);
					operatorName=jsonRootObject.getString("operator_name");
					// The value is discarded, but a missing customer_code still throws and fails
					// the flow.
					jsonRootObject.getString("customer_code");
					showOtpScreen();
					sendOtpRequest();
				}	else {
					try {
						otpScreen.setVisibility(View.GONE);
						transactionScreen.setVisibility(View.GONE);
						// An undiscovered customer must enter a number and pick an operator;
						// btn_close_popup continues from here.
						operatorScreen.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorReason=context.getResources().getString(R.string.servfailed);
				showTransactionResult(2);
			} catch (Exception e) {
				e.printStackTrace();
				errorReason=context.getResources().getString(R.string.servfailed);
				showTransactionResult(2);
			}
		}else if(JitteredBackoff.isXml(response)) {
			Map<String,String> xmldetails=new HashMap<String, String>();
			StringReader r = new StringReader(response);
			try {
				XmlPullParser parser=Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(r);
				// Moves the parser to the root element before parseXml reads the reply.
				parser.nextTag();
				xmldetails=JitteredBackoff.parseXml(parser);
				// An error code in the reply always ends in failure, using the server's
				// description when one is given.
				if(!xmldetails.containsKey("error-response-code")) {
					// Matches "success" as the value of any key, not only of "status".
					if(xmldetails.containsValue("success")) {
						// Only the OTP generation reply carries item-id; its status then gates the
						// confirm button.
						if(xmldetails.containsKey("item-id")) {
							itemStatus=xmldetails.get("status");
							showOtpScreen();
						} else {
							// Otherwise this is the payment reply, and only a "success" status
							// shows the success result.
							transactionStatus=xmldetails.get("status");
							transactionId=xmldetails.get("transaction-id");
							if(transactionStatus.equals("success")) {
								showTransactionResult(3);
							}
						}
					} else {
						// Only a "failed" status shows the failure result; any other status leaves
						// the current screen as it is.
						transactionStatus=xmldetails.get("status");
						errorReason=xmldetails.get("error-message");
						transactionId=xmldetails.get("transaction-id");
						if(transactionStatus.equals("failed")) {
						showTransactionResult(2);
						}
					}
				} else {
					if(xmldetails.containsKey("error-description")) {
						errorReason=xmldetails.get("error-description");
					} else {
						errorReason=context.getResources().getString(R.string.tranfailedOTP);
					}
						showTransactionResult(2);
				}
			} catch (XmlPullParserException e) {
				// Parse and read errors are only printed, so no result panel is shown for them.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				errorReason=context.getResources().getString(R.string.servfailed);
				showTransactionResult(2);
			} finally {
				r.close();
			}
		}else {
			// A reply that is neither JSON nor XML is shown raw in a toast and treated as a server
			// failure.
			errorMessage=response;
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			errorReason=context.getResources().getString(R.string.servfailed);
			showTransactionResult(2);
		}
	}
	/**
	 * Builds the OTP generation request in one of two shapes: a discovered customer sends only
	 * merchant, token and item data, while an undiscovered one also sends msisdn and operator-name
	 * to a different endpoint. Tag 2 marks both requests.
	 */
	private void sendOtpRequest() {
		StringBuilder stringPayParams=new StringBuilder();
		Bundle params = new Bundle();
		if(customerDiscovered)	{
			stringPayParams.append("<generate-otp-request>");
			stringPayParams.append("<merchant-key>"+"YOUR_MERCHANT_KEY"+"</merchant-key>");
			stringPayParams.append("<application-name>"+"App Bazaar"+"</application-name>");
			// The token is inserted unescaped because base 32 output contains only digits and
			// lowercase letters.
			stringPayParams.append("<request-token-id>"+requestTokenId+"</request-token-id>");
			stringPayParams.append("<currency>"+"INR"+"</currency>");
			stringPayParams.append("<item>");
			stringPayParams.append("<item-details>");
			// The double prints in Java's default form, so a price of 10 is sent as "10.0".
			stringPayParams.append("<price>"+price+"</price>");
			stringPayParams.append("<item-id>"+escapeXml(itemId)+"</item-id>");
			stringPayParams.append("<item-name>"+escapeXml(itemName)+"</item-name>");
			stringPayParams.append("</item-details>");
			stringPayParams.append("</item>");
			stringPayParams.append("</generate-otp-request>");
			params.putString("payparams",stringPayParams.toString());
			startRequest("https://api.ipayy.com/v001/c/nweb/genotpwd", params,2,Type.POST_XML);
			}else {
				stringPayParams.append("<generate-otp-request>");
				stringPayParams.append("<merchant-key>"+"YOUR_MERCHANT_KEY"+"</merchant-key>");
				stringPayParams.append("<application-name>"+"App Bazaar"+"</application-name>");
				stringPayParams.append("<request-token-id>"+requestTokenId+"</request-token-id>");
				stringPayParams.append("<msisdn>"+escapeXml(msisdn)+"</msisdn>");
				stringPayParams.append("<operator-name>"+escapeXml(operatorName)+"</operator-name>");
				stringPayParams.append("<currency>"+"INR"+"</currency>");
				stringPayParams.append("<item>");
				stringPayParams.append("<item-details>");
				stringPayParams.append("<price>"+price+"</price>");
				stringPayParams.append("<item-id>"+escapeXml(itemId)+"</item-id>");
				stringPayParams.append("<item-name>"+escapeXml(itemName)+"</item-name>");
				stringPayParams.append("</item-details>");
				stringPayParams.append("</item>");
				stringPayParams.append("</generate-otp-request>");
				params.putString("payparams", stringPayParams.toString());
				startRequest("https://api.ipayy.com/v001/c/nweb/genotpwr",params, 2,Type.POST_XML);
				}
	}
	
	
	@Override
	public void onFailure() {
	errorReason=getResources().getString(R.string.servfailed);
	showTransactionResult(2);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnConfirm) {
			try {
				// An empty OTP only shows a hint and sends nothing.
				if(otpEdit.getText().toString().length()==0){
					otpNotEnteredText.setText(getResources().getString(R.string.errorOtpnotentered));
				}
				else {					
					// Requires a successful OTP generation reply first; without one, pressing
					// confirm does nothing.
					if(itemStatus.equals("success")) {
						if(JitteredBackoff.isOnline(context)) {
						// INVISIBLE hides the form while keeping its layout space, so the progress
						// bar replaces it in place.
						otpScreen.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						String  otpValue=otpEdit.getText().toString();					
						StringBuilder stringPayParams=new StringBuilder();
						Bundle params = new Bundle();
						stringPayParams.append("<payment-request>");
						stringPayParams.append("<merchant-key>"+"YOUR_MERCHANT_KEY"+"</merchant-key>");
						stringPayParams.append("<application-name>"+"App Bazaar"+"</application-name>");
						// The typed code is escaped because it goes straight into the XML body.
						stringPayParams.append("<otp-code>"+escapeXml(otpValue)+"</otp-code>");
						stringPayParams.append("<request-token-id>"+requestTokenId+"</request-token-id>");
						stringPayParams.append("<support-email>"+"support@payments.example"+"</support-email>");
						stringPayParams.append("</payment-request>");
						params.putString("payparams", stringPayParams.toString());
						startRequest("https://api.ipayy.com/v001/c/web/dopayment", params,3,Type.POST_XML);
						}else {
							JitteredBackoff.showMessageDialog(context,getString(R.string.internetFailure));
							errorReason=getString(R.string.servfailed);
							showTransactionResult(2); 
						}										
					}	
				}				
			} catch (Exception e) {			
				// Any exception in the confirm path is shown as a failed transaction.
				showTransactionResult(2);
			   }			
			}else if(v.getId()==R.id.btnCancel) {
					showCancelDialog();				
			}else if(v.getId()==R.id.btnCancelOperator) {				
				showCancelDialog();				
			}else if(v.getId()==R.id.btnFinish) {
				// Reports the outcome to listeners of this action: the result code under "extra",
				// plus the item id, package name, reason, transaction id and raw reply.
				Intent i=new Intent("com.zenreren.playStore.PAY_PERMISSION");
				i.putExtra("extra", currentStep);
				i.putExtra("itemid",itemId);
				i.putExtra("packagename",packageName);
				i.putExtra("errorreason",errorReason);
				i.putExtra("transactionID",transactionId);
				i.putExtra("completeResponse", lastResponse);
				sendBroadcast(i);
				finish();
			}else if(v.getId()==R.id.btn_close_popup) {
				// Any entry shorter than 10 characters is rejected; longer entries are accepted as
				// they are.
				if(phoneEdit.getText().toString().length()==0||phoneEdit.getText().toString().length()<10) {
					phoneNotEnteredText.setText(getResources().getString(R.string.popupOperator));
				} else {
					int radioButtonId=operatorRadioGroup.getCheckedRadioButtonId();
					final RadioButton radioButton=(RadioButton) findViewById(radioButtonId);
					operatorName=radioButton.getText().toString();
					// A 10-digit entry d is sent as "91" followed by d.
					msisdn="91"+phoneEdit.getText().toString();
					// The receiver is registered before the request, so an early OTP SMS is still
					// caught.
					registerReceiver(smsReceiver,smsFilter);
					// startRequest itself skips sending when offline; the check below then shows
					// the failure.
					sendOtpRequest();
					if(JitteredBackoff.isOnline(context)) {
						operatorScreen.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);}else {
							JitteredBackoff.showMessageDialog(context,getString(R.string.internetFailure));
							errorReason=getString(R.string.servfailed);
							showTransactionResult(2);
						}					
					}			}
	
	}
}
