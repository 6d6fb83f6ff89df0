/*
 * Runs a card payment screen. It reads either order data or a reference token from the launching
 * intent, looks up an address to prefill billing fields, asks the server for access details, and
 * then lets the user pay with a new card or a saved one. Control passes through chained callbacks:
 * getAddressDetails leads to AddressDetailsResponse, which goes either through initializeSetup and
 * ResponseInitializeSetup or straight to callGetAccessReq, and ResponseAccessReq then fills the
 * form and picks between the saved-card list and the new-card form. A payment goes from onPayClick
 * through a BIN check to proceedPayment, or from saveCardViaPayment directly.
 * RequestPaymentResponse either reports the result or loads a 3-D Secure page into the WebView,
 * whose return URLs end the flow. Shared fields such as modelData, customColor, country, state and
 * the saved-card list carry values between these steps, and outcomes go to the listener from
 * JaltavioPay.getPayListener before the activity finishes.
 */
package com.jaltavio.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltavio.R;
import com.jaltavio.models.ApiAddressDetails;
import com.jaltavio.models.Customer;
import com.jaltavio.models.Merchant;
import com.jaltavio.models.ModelData;
import com.jaltavio.models.OrderData;
import com.jaltavio.models.ThreedView;
import com.jaltavio.util.FAddressRestApi;
import com.jaltavio.util.FApiResult;
import com.jaltavio.util.FPreference;
import com.jaltavio.util.FRestApi;
import com.jaltavio.util.FUtils;
import com.jaltavio.util.ResponseCode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityListener so that the saved-card adapter can hand delete and CVV actions back
 * to the activity through updateAction.
 */
public class ActJaltavioPay extends AppCompatActivity implements ActivityListener {
    /**
     * URL prefixes that mark the end of the web payment step. onPageFinished compares each
     * finished page against them with startsWith, so a query string after a prefix, such as the
     * status and transaction number, still matches.
     */
    private static final String[] RETURN_URLS = {
            "https://gateway.example/PaytabPci/success",
            "https://www.gateway.example/success",
            "https://www.gateway.example/cancel"
    };
    private static final int[] IP_TYPES = {4096, 3, 4096};
    /**
     * Accepts only a hash followed by exactly six hex digits, so "#1654C3" passes while "#FFF",
     * "1654C3" and "#1654C3FF" all fail.
     */
    private final String colorCodeRegex = "^#([A-Fa-f0-9]{6})$";
    /**
     * Action ids passed to updateAction. SAVE_CARD_CVV selects the CVV branch, and every other id,
     * DELETE_CARD_DETAILS included, takes the delete branch.
     */
    public final static int SAVE_CARD_CVV = 1080;
    public final static int DELETE_CARD_DETAILS = 1081;
    /**
     * customColor holds the theme colour as "#RRGGBB" or is empty. cardSave is the "Yes" or "No"
     * sent as card_save for a new card and follows the save-this-card toggle. The cardCustomer
     * fields are filled from the selected saved card when its row is bound, and a saved-card
     * payment sends them.
     */
    private String customColor = "", cardCustomerToken, cardCustomerPassword, cardCustomerEmail,
            saveCardAddressID, deleteCardID, cardSave = "Yes";
    /**
     * isSaveCard is the boolean form of cardSave that the toggle flips.
     */
    private boolean isLoading, isSaveCard = true;
    /**
     * Index of the saved card whose row shows the tick and CVV field. A saved-card payment uses
     * that card's card_cvv and credentials.
     */
    private int selectedPosition = 0;
    /**
     * Billing and card values read from the form at pay time. country holds the upper-case alpha-3
     * code of the chosen country, state holds the code picked from the state list, and stateTxt
     * holds the free-typed state.
     */
    private String
            city, state, country, cardHolderName, cardNo, cardExp, zipCode, stateTxt,
            cardCvv, address, fName, ipAddress;
    /**
     * After saveCardListAdapter runs, both names point to the same list, because the adapter
     * constructor assigns its argument to customerCardListList. customerCardDetails is the copy
     * that the access response fills and that deletions edit.
     */
    public List<ModelData.CustomerCardList> customerCardListList = new ArrayList<>(),
            customerCardDetails = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout titleLayout;
    private LinearLayout saveCardLayout, saveThisCardLayout, editBillingLayout,
            addressBillingLayout, viewState, viewEState;
    private EditText txtCvv, txtFName, txtCNo, txtCity, txtZip, edtState, txtAddress, txtExp;
    private View viewCard, viewProgress;
    private ImageView imgCard, checkBoxImageView, saveThisCardCheckBoxImageView, backIconImageView;
    private Customer customer;
    /**
     * The activity's own copy of the access details. The payment requests read the reference
     * token, mobile, email, unique reference and secret key from it.
     */
    private ModelData modelData;
    private NestedScrollView newCardScrollView;
    private RecyclerView cardListRecyclerView;
    private WebView webView;
    private TextView txtState, txtCountry, titleTextView, addNewCardTextView;
    private Button btnPay;
    private Button saveCardPayButton;
    /**
     * Holds the most recent REST request. Each call replaces it, and onDestroy cancels it.
     */
    private FRestApi fRestApi;
    private FAddressRestApi fAddressRestApi;
    private StateTxtWatcher stateTxtWatcher;
    private FragmentManager manager;
    /**
     * Dialog shown by the back button. Steps that change the screen dismiss it through
     * FUtils.dismissDialog.
     */
    private AlertDialog alertDialog;
    /**
     * Built lazily in showProgressDialog. It is shown only while a card deletion is in flight.
     */
    private Dialog progressDialog;
    /**
     * Set only in the order-data launch mode. The initialize path reads and writes its billing
     * fields, and getOrderAmt reads its amount.
     */
    private OrderData orderData;
    private FPreference fPreference;
    /**
     * Shared by the pay buttons and the delete icons, so any two of these clicks less than 1000 ms
     * apart count as one.
     */
    private long mLastClickTime = 0;
    /**
     * Device properties gathered once in getDeviceSuperInfo. They are sent as the map's toString
     * text, in the form {key=value, ...}, not as JSON.
     */
    HashMap<Object, Object> deviceDetails = new HashMap<>();
    private String deviceID;
    private int screenHeight = 0, screenWidth = 0;
    /**
     * WebView user agent captured in setWebSettings. It is sent in the browserInfo block of each
     * payment request.
     */
    private String browserUserAgent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_payment);
    }

    /**
     * Setup runs here rather than in onCreate, so the layout set there is in place before the view
     * lookups and listener wiring.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // initializeComponents must run first, because setupListener uses the views it looks up
        // and ends by starting the payment setup chain.
        initializeComponents();
        setupListener();
    }

    @SuppressLint("HardwareIds")
    private void initializeComponents() {
        titleTextView = findViewById(R.id.titleTextView);
        addNewCardTextView = findViewById(R.id.addNewCardTextView);
        saveCardLayout = findViewById(R.id.saveCardLayout);
        txtCvv = findViewById(R.id.edt_cvv);
        txtZip = findViewById(R.id.edt_zip);
        btnPay = findViewById(R.id.btn_pay);
        saveCardPayButton = findViewById(R.id.saveCardPayButton);
        newCardScrollView = findViewById(R.id.newCardScrollView);
        checkBoxImageView = findViewById(R.id.checkBoxImageView);
        saveThisCardCheckBoxImageView = findViewById(R.id.saveThisCardCheckBoxImageView);
        txtCNo = findViewById(R.id.edt_c_no);
        webView = findViewById(R.id.web_view);
        imgCard = findViewById(R.id.img_card);
        txtCity = findViewById(R.id.edt_city);
        viewCard = findViewById(R.id.view_pay);
        edtState = findViewById(R.id.edt_state);
        txtState = findViewById(R.id.txt_state);
        txtCountry = findViewById(R.id.txt_cty);
        txtExp = findViewById(R.id.edt_c_expiry);
        txtFName = findViewById(R.id.edt_f_name);
        viewState = findViewById(R.id.view_state);
        editBillingLayout = findViewById(R.id.editBillingLayout);
        saveThisCardLayout = findViewById(R.id.saveThisCardLayout);
        addressBillingLayout = findViewById(R.id.addressBillingLayout);
        viewEState = findViewById(R.id.view_s_edt);
        txtAddress = findViewById(R.id.edt_address);
        progressBar = findViewById(R.id.progress_bar);
        viewProgress = findViewById(R.id.view_progress);
        backIconImageView = findViewById(R.id.backIconImageView);
        titleLayout = findViewById(R.id.titleLayout);
        cardListRecyclerView = findViewById(R.id.cardListRecyclerView);

        // Get screen height and width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size and the device id are stored before getDeviceSuperInfo runs, because it puts
        // the size into deviceDetails and hashes the id.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceSuperInfo();
    }

    /**
     * Registers the click and text listeners, then starts the setup chain with initPaymentSetup. A
     * single try covers all of it, so an exception part way through leaves the later listeners
     * unregistered and the setup not started.
     */
    private void setupListener() {
        try {
            // Must come before any payment request, because it stores the user agent that the
            // payment payloads include.
            setWebSettings(webView);
            manager = getSupportFragmentManager();
            stateTxtWatcher = new StateTxtWatcher();
            stateTxtWatcher.setType(0);
            btnPay.setOnClickListener(v -> onPayClick());
            saveCardPayButton.setOnClickListener(v -> saveCardViaPayment());
            txtState.setOnClickListener(v -> onStateClick());
            webView.setWebViewClient(new MyWebViewClient());
            txtExp.addTextChangedListener(new ExpTxtWatcher());
            txtCNo.addTextChangedListener(new CardTxtWatcher(txtCNo, imgCard));
            backIconImageView.setOnClickListener(v -> onBackPressed());
            // Shows or hides the billing address block. The checkbox is tinted with customColor
            // when the block is shown and with the gray resource when it is hidden.
            editBillingLayout.setOnClickListener(v -> {
                hideKeyBoard(ActJaltavioPay.this);
                if (addressBillingLayout.getVisibility() == View.GONE) {
                    addressBillingLayout.setVisibility(View.VISIBLE);
                    checkBoxImageView.setColorFilter(Color.parseColor(customColor));
                } else {
                    addressBillingLayout.setVisibility(View.GONE);
                    checkBoxImageView.setColorFilter(getResources().getColor(R.color.checkbox_gray));
                }
            });
            // Flips the save-this-card choice. cardSave is what proceedPayment sends as card_save,
            // and since it starts as "Yes", a new card is saved unless the user turns it off.
            saveThisCardLayout.setOnClickListener(v -> {
                hideKeyBoard(ActJaltavioPay.this);
                if (isSaveCard) {
                    isSaveCard = false;
                    cardSave = "No";
                    saveThisCardCheckBoxImageView.setColorFilter(getResources().getColor(R.color.checkbox_gray));
                } else {
                    isSaveCard = true;
                    cardSave = "Yes";
                    saveThisCardCheckBoxImageView.setColorFilter(Color.parseColor(customColor));
                }
            });
            // Switches from the saved-card list to the new-card form and sets its title.
            addNewCardTextView.setOnClickListener(v -> {
                newCardScrollView.setVisibility(View.VISIBLE);
                saveCardLayout.setVisibility(View.GONE);
                titleTextView.setText(getResources().getString(R.string.fls_p_tt));
            });
            // Opens the country picker. Its choice comes back through onCountrySelected.
            findViewById(R.id.view_cty).setOnClickListener(v -> {
                FCountries fragment = new FCountries();
                fragment.show(manager, "");
            });
            initPaymentSetup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, so inside the 3-D Secure pages it
        // returns to the previous page. Only with no history does it show the dialog from
        // FUtils.showAlertDialog, which is kept in alertDialog so that later steps can dismiss it.
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                alertDialog = FUtils.showAlertDialog(ActJaltavioPay.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean validEmail(String invoiceEmail) {
        // Uses the platform email pattern. A null argument throws from matcher.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(invoiceEmail).matches();
    }

    /**
     * Chooses between the two launch modes by the stored payment type. With "OrderData", the
     * intent must carry an OrderData parcel, and the address lookup runs in "initialize" mode.
     * Otherwise, the intent must carry a reference token, which is saved before the lookup runs in
     * "getAccess" mode. Missing input ends the screen through sendError with the matching code.
     */
    private void initPaymentSetup() {
        try {
            fPreference = new FPreference();
            modelData = new ModelData();
            customColor = fPreference.getCustomColor();

            if (fPreference.getMakePaymentType().equalsIgnoreCase("OrderData")) {
                orderData = getOrderData(getIntent());
                if (orderData == null) {
                    sendError("Order data is invalid.", null, ResponseCode.INVALID_ORDER_DATA_CODE);
                } else {
                    customer = orderData.getCustomer();

                    // A stored colour that is not #RRGGBB still goes to the progress bar but is
                    // then cleared, so ResponseAccessReq falls back to the merchant theme. A valid
                    // colour is replaced by what changeProgressColor returns and also tints the
                    // status bar.
                    if (!TextUtils.isEmpty(customColor)) {
                        if (!customColor.matches(colorCodeRegex)) {
                            FUtils.changeProgressColor(progressBar, customColor);
                            customColor = "";
                        } else {
                            customColor = FUtils.changeProgressColor(progressBar, customColor);
                            statusBarColorChange(customColor);
                        }
                    }
                    getAddressDetails("initialize");
                }
            } else {
                // Same colour handling as in the order-data branch. It runs before the token
                // check, so it applies even when the token turns out to be empty.
                if (!TextUtils.isEmpty(customColor)) {
                    if (!customColor.matches(colorCodeRegex)) {
                        FUtils.changeProgressColor(progressBar, customColor);
                        customColor = "";
                    } else {
                        customColor = FUtils.changeProgressColor(progressBar, customColor);
                        statusBarColorChange(customColor);
                    }
                }
                String token = getReferenceTokenData(getIntent());
                if (!TextUtils.isEmpty(token)) {
                    fPreference.saveRefToken(token);
                    getAddressDetails("getAccess");
                } else {
                    sendError("Reference token can not be empty", null, ResponseCode.INVALID_REFERENCE_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the address lookup used to prefill the billing fields. apiModuleType is carried into
     * AddressDetailsResponse to decide where the flow goes next. Without a network, only a toast
     * is shown and the chain stops here. If building the request throws, defaultValueSet fills the
     * form with fixed values.
     */
    private void getAddressDetails(String apiModuleType) {
        try {
            if (FUtils.isNetworkAvailable(ActJaltavioPay.this)) {
                try {
                    String uri = "json?key=YOUR_API_KEY";
                    fAddressRestApi = new FAddressRestApi();
                    fAddressRestApi.setTypeGet();
                    fAddressRestApi.setSecretKey(fPreference.getMerchantKey());
                    fAddressRestApi.setCallBackListener(new AddressDetailsResponse(apiModuleType));
                    fAddressRestApi.getAddressApi(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    defaultValueSet();
                }
            } else {
                showToast(R.string.no_internet_connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the address lookup. In "getAccess" mode it passes the lookup, or null when the
     * lookup failed, straight to callGetAccessReq. In "initialize" mode it fills the billing
     * fields, preferring values already in the order data and customer, and falling back to the
     * lookup, or on failure to fixed values. It then calls initializeSetup.
     */
    private class AddressDetailsResponse implements FAddressRestApi.ResponseListener {

        String apiModule;

        public AddressDetailsResponse(String apiModule) {
            this.apiModule = apiModule;
        }

        @Override
        public void onResponse(ApiAddressDetails apiAddressDetails) {
            try {
                if (apiAddressDetails.isSuccess()) {

                    if (!apiModule.equalsIgnoreCase("initialize")) {
                        callGetAccessReq(apiModule, apiAddressDetails);
                    } else {
                        // Values already in the customer or order data win. Empty ones are filled
                        // from the lookup and written back, because initializeSetup sends the
                        // customer and order data rather than the form fields.
                        String orderCheckCity = customer.getCity().trim();
                        if (!TextUtils.isEmpty(orderCheckCity)) {
                            txtCity.setText(orderCheckCity);
                        } else {
                            txtCity.setText(apiAddressDetails.getCity());
                            customer.setCity(apiAddressDetails.getCity().trim());
                        }

                        String orderCheckAddress = customer.getAddress().trim();
                        if (!TextUtils.isEmpty(orderCheckAddress)) {
                            txtAddress.setText(orderCheckAddress);
                        } else {
                            txtAddress.setText(apiAddressDetails.getCity());
                            customer.setAddress(apiAddressDetails.getCity().trim());
                        }

                        // The country comes from the order's own value, then the lookup's country
                        // code, then "ARE". For example, an empty order country with a lookup code
                        // of "AE" stores "ae" in the order and looks for the country whose alpha-2
                        // code is AE.
                        String orderCheckCountry = orderData.getCountry();
                        if (orderCheckCountry.isEmpty()) {
                            orderCheckCountry = apiAddressDetails.getCountryCode();
                            if (TextUtils.isEmpty(orderCheckCountry)) {
                                orderCheckCountry = "ARE";
                            }
                        }

                        orderData.setCountry(orderCheckCountry.toLowerCase());

                        // Must run before the zip and state are filled. When the country changes,
                        // onCountrySelected calls showHideState, which clears the zip field, both
                        // state fields and the state values.
                        setDefaultCountry(orderCheckCountry);

                        String orderCheckZip = orderData.getPostalCode().trim();
                        if (!TextUtils.isEmpty(orderCheckZip)) {
                            zipCode = orderCheckZip;
                            txtZip.setText(orderCheckZip);
                        } else {
                            zipCode = apiAddressDetails.getZip();
                            orderData.setPostalCode(apiAddressDetails.getZip());
                            txtZip.setText(apiAddressDetails.getZip());
                            orderData.setPostalCode(apiAddressDetails.getZip());
                        }

                        String orderCheckState = orderData.getState().trim();
                        if (!TextUtils.isEmpty(orderCheckState)) {
                            state = orderCheckState;
                            txtState.setText(orderCheckState);
                        } else {
                            orderData.setState(apiAddressDetails.getRegionName());
                            state = apiAddressDetails.getRegionName();
                            txtState.setText(apiAddressDetails.getRegionName());
                            orderData.setState(apiAddressDetails.getRegionName());
                        }

                        // Reads the state just settled above, so stateTxt and the free-text field
                        // match it unless both the order and the lookup left it empty.
                        String orderCheckStateTxt = orderData.getState().trim();
                        stateTxt = orderCheckStateTxt;
                        if (!TextUtils.isEmpty(orderCheckStateTxt)) {
                            edtState.setText(orderCheckStateTxt);
                        } else {
                            edtState.setText(apiAddressDetails.getRegionName());
                            orderData.setState(apiAddressDetails.getRegionName());
                        }

                        if (!TextUtils.isEmpty(customColor)) {
                            changeColor(customColor);
                        }
                        // The server setup starts only after the order data holds the billing
                        // values it sends.
                        initializeSetup();
                    }
                } else {

                    // On failure, the same order of steps runs, with the fixed values "Dubai",
                    // "ARE" and "00000" used where the lookup's values would be.
                    if (!apiModule.equalsIgnoreCase("initialize")) {
                        callGetAccessReq(apiModule, null);
                    } else {
                        String orderCheckCity = customer.getCity().trim();
                        if (!TextUtils.isEmpty(orderCheckCity)) {
                            txtCity.setText(orderCheckCity);
                        } else {
                            customer.setCity("Dubai");
                            txtCity.setText("Dubai");
                        }

                        String orderCheckAddress = customer.getAddress().trim();
                        if (!TextUtils.isEmpty(orderCheckAddress)) {
                            txtAddress.setText(orderCheckAddress);
                        } else {
                            customer.setAddress("Dubai");
                            txtAddress.setText("Dubai");
                        }

                        // The order's country is used unless it is empty, otherwise "ARE". It is
                        // stored lower-case, as in the success path.
                        String orderCheckCountry = !TextUtils.isEmpty(orderData.getCountry()) ? orderData.getCountry() : "ARE";
                        orderData.setCountry(orderCheckCountry.toLowerCase());
                        setDefaultCountry(orderCheckCountry);

                        String orderCheckZip = orderData.getPostalCode().trim();
                        if (!TextUtils.isEmpty(orderCheckZip)) {
                            zipCode = orderCheckZip;
                            txtZip.setText(orderCheckZip);
                        } else {
                            zipCode = "00000";
                            orderData.setPostalCode("00000");
                            txtZip.setText("00000");
                        }

                        String orderCheckState = orderData.getState().trim();
                        if (!TextUtils.isEmpty(orderCheckState)) {
                            state = orderCheckState;
                            txtState.setText(orderCheckState);
                        } else {
                            orderData.setState("Dubai");
                            state = "Dubai";
                            txtState.setText("Dubai");
                        }

                        String orderCheckStateTxt = orderData.getState().trim();
                        stateTxt = orderCheckStateTxt;
                        if (!TextUtils.isEmpty(orderCheckStateTxt)) {
                            edtState.setText(orderCheckStateTxt);
                        } else {
                            edtState.setText("Dubai");
                            orderData.setState("Dubai");
                        }

                        if (!TextUtils.isEmpty(customColor)) {
                            changeColor(customColor);
                        }
                        initializeSetup();
                    }
                }
            } catch (Exception e) {
                // Any exception while filling the form, such as trim on a null field from the
                // order data, leaves the form with the values of defaultValueSet.
                e.printStackTrace();
                defaultValueSet();
            }
        }
    }

    /**
     * Puts the screen into the new-card form with fixed billing values. It is used when the lookup
     * request or the access handling throws. The country is set before the state, zip, city and
     * address, so the clearing done on a country change does not wipe them.
     */
    private void defaultValueSet() {
        try {
            FUtils.dismissDialog(alertDialog);
            // Without a stored colour the checkboxes take the built-in default, as after access.
            if (TextUtils.isEmpty(customColor)) customColor = "#1654C3";

            titleTextView.setText(getResources().getString(R.string.fls_p_tt));
            viewCard.setVisibility(View.VISIBLE);
            viewProgress.setVisibility(View.GONE);
            newCardScrollView.setVisibility(View.VISIBLE);
            saveCardLayout.setVisibility(View.GONE);

            // fName is filled by an access response, so the name is restored only if one arrived
            // earlier.
            if (!TextUtils.isEmpty(fName)) {
                txtFName.setText(fName);
            }

            String orderCheckCountry = "ARE";
            setDefaultCountry(orderCheckCountry);

            edtState.setText("Dubai");
            state = "Dubai";
            txtState.setText("Dubai");

            zipCode = "00000";
            // The default postal code is stored in modelData too.
            modelData.setBilling_postal_code("00000");
            txtZip.setText("00000");

            txtCity.setText("Dubai");
            txtAddress.setText("Dubai");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects device properties into deviceDetails for the payment payloads. It depends on
     * initializeComponents having stored the screen size and deviceID first. If a call throws, for
     * example hashing a null id, the catch leaves the map without the entries not yet put.
     */
    private void getDeviceSuperInfo() {
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // The Wi-Fi connection's address is formatted in dotted form and is also sent as
            // browserIP in the payment requests.
            ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            // The hex digest from MD5 is upper-cased, so a digest beginning "0a3f" is sent
            // beginning "0A3F".
            String deviceIdMd5 = MD5(deviceID).toUpperCase();

            deviceDetails.put("screen_height", screenHeight);
            deviceDetails.put("screen_width", screenWidth);
            deviceDetails.put("os_version", System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")");
            deviceDetails.put("board", android.os.Build.BOARD);
            deviceDetails.put("brand", android.os.Build.BRAND);
            deviceDetails.put("os_api_level", android.os.Build.VERSION.SDK_INT);
            deviceDetails.put("device", android.os.Build.DEVICE);
            deviceDetails.put("model_and_product", android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")");
            deviceDetails.put("release", android.os.Build.VERSION.RELEASE);
            deviceDetails.put("display", android.os.Build.DISPLAY);
            deviceDetails.put("unknown", "unknown");
            deviceDetails.put("hardware", android.os.Build.HARDWARE);
            deviceDetails.put("build_id", android.os.Build.ID);
            deviceDetails.put("manufacturer", android.os.Build.MANUFACTURER);
            deviceDetails.put("serial", android.os.Build.SERIAL);
            deviceDetails.put("user", android.os.Build.USER);
            deviceDetails.put("host", android.os.Build.HOST);
            deviceDetails.put("fingerPrint", android.os.Build.FINGERPRINT);
            deviceDetails.put("ip_address", ipAddress);
            deviceDetails.put("device_hash", deviceIdMd5);
            deviceDetails.put("id", android.os.Build.ID);
            deviceDetails.put("radio", android.os.Build.RADIO);
            deviceDetails.put("tags", android.os.Build.TAGS);
            deviceDetails.put("time", android.os.Build.TIME);
            deviceDetails.put("type", android.os.Build.TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks the country from the SIM, falling back to the device locale
    private void setDefaultCountry() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String countryCode = telephonyManager == null ? "" : FUtils.clearNull(telephonyManager.getSimCountryIso());
            if (countryCode.isEmpty()) {
                Locale locale = getResources().getConfiguration().locale;
                countryCode = locale != null ? FUtils.clearNull(locale.getISO3Country()) : "";
            }
            if (countryCode.isEmpty()) {
                return;
            }
            setDefaultCountry(countryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the country whose alpha-3 or alpha-2 code equals the argument, ignoring case. "ARE"
     * and "are" match the same alpha-3 code, and a two-letter code matches on alpha-2. The match
     * is handed to onCountrySelected. An unknown code closes the screen with an invalid-country
     * toast and does not call the pay listener.
     */
    private void setDefaultCountry(String orderCountry) {
        try {
            orderCountry = orderCountry.toLowerCase();
            boolean isInvalid = true;
            Country country = null;

            // The first matching entry wins, and the loop stops there.
            for (Country item : Countries.COUNTRIES) {
                if (orderCountry.equalsIgnoreCase(item.getAlpha3()) || orderCountry.equalsIgnoreCase(item.getAlpha2())) {
                    country = item;
                    isInvalid = false;
                    break;
                }
            }

            if (isInvalid) {
                FUtils.dismissDialog(alertDialog);
                viewCard.setVisibility(View.GONE);
                viewProgress.setVisibility(View.GONE);
                finish();
                showToast(R.string.invalid_country);
            } else {
                onCountrySelected(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the order amount and sends the order and customer details to "initialize-setup", and
     * ResponseInitializeSetup handles the reply. The amount comes from getOrderAmt, so 10.5 is
     * checked and sent as "10.50". A zero or negative amount closes the screen with a toast and no
     * listener call. Without a network, only a toast is shown.
     */
    private void initializeSetup() {
        try {
            String orderAmount = getOrderAmt();

            double dOrderAmount = Double.parseDouble(orderAmount);

            if (dOrderAmount == 0 || dOrderAmount < 0) {
                showToast(R.string.valid_amount);

                FUtils.dismissDialog(alertDialog);
                viewCard.setVisibility(View.GONE);
                viewProgress.setVisibility(View.GONE);
                finish();
            } else {
                if (FUtils.isNetworkAvailable(ActJaltavioPay.this)) {

                    // The billing fields come from orderData and customer, which
                    // AddressDetailsResponse has just filled.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("redirect_url", "");
                    jsonObject.put("currency", orderData.getCurrencyCode().trim());
                    jsonObject.put("customer_name", customer.getName().trim());
                    jsonObject.put("customer_email", customer.getEmail().trim());
                    jsonObject.put("customer_mobile", customer.getMobile().trim());
                    jsonObject.put("customer_unique_identifier", orderData.getCustomerUniqueReference().trim());
                    jsonObject.put("transaction_amount", getOrderAmt());
                    jsonObject.put("customer_address", customer.getAddress().trim());
                    jsonObject.put("customer_city", customer.getCity().trim());
                    jsonObject.put("billing_state", orderData.getState().trim());
                    jsonObject.put("billing_country", orderData.getCountry().trim());
                    jsonObject.put("billing_postal_code", orderData.getPostalCode().trim());
                    jsonObject.put("source", "android_sdk");

                    fRestApi = new FRestApi(ActJaltavioPay.this);
                    fRestApi.setCallBackListener(new ResponseInitializeSetup());
                    fRestApi.requestSApi("initialize-setup", jsonObject);

                } else {
                    showToast(R.string.no_internet_connection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the reference token from a successful setup and moves on to the access request. It
     * passes no address lookup, so ResponseAccessReq uses its fixed fallback values for empty
     * billing fields. A success with an empty token, or a failure, ends the screen through
     * sendPayError.
     */
    private class ResponseInitializeSetup implements FRestApi.ResponseListener {

        @Override
        public void onResponse(FApiResult result) {
            try {
                if (result.isDataSuccess()) {
                    String refToken = result.getData().getReferenceToken();
                    if (!TextUtils.isEmpty(refToken)) {
                        fPreference.saveRefToken(refToken);

                        if (FUtils.isNetworkAvailable(ActJaltavioPay.this)) {
                            callGetAccessReq("", null);
                        } else {
                            showToast(R.string.no_internet_connection);
                        }
                    } else {
                        sendPayError(result, null, ResponseCode.NO_RESPONSE_CODE);
                    }
                } else {
                    // The error code is chosen by comparing the server message, ignoring case,
                    // with known texts. The invalid-token text gives INVALID_REFERENCE_CODE,
                    // either integration-settings text gives INTEGRATION_SETTINGS_CODE, and any
                    // other message gives NO_RESPONSE_CODE.
                    String errorCode = ResponseCode.NO_RESPONSE_CODE;
                    String errorMsg = result.getMessage();
                    if (errorMsg.equalsIgnoreCase("Unauthorized access/Invalid reference token")) {
                        errorCode = ResponseCode.INVALID_REFERENCE_CODE;
                    } else if (errorMsg.equalsIgnoreCase("Invalid Integration settings! Kindly check both gateway merchant application settings and your integration keys")
                            ||
                            errorMsg.equalsIgnoreCase("Invalid Application settings")) {
                        errorCode = ResponseCode.INTEGRATION_SETTINGS_CODE;
                    }
                    sendPayError(result, null, errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the server's message on to sendError, which closes the screen and informs the
     * listener.
     */
    private void sendPayError(FApiResult result, String tNo, String errorCode) {
        sendError(result.getMessage(), tNo, errorCode);
    }

    /**
     * Sends a GET to "web/get-access-request" with the merchant key. The address lookup is only
     * carried through to ResponseAccessReq, which uses it for empty billing fields. Null selects
     * the fixed fallback values instead.
     */
    private void callGetAccessReq(String apiModuleType, ApiAddressDetails apiAddressDetails) {
        try {
            if (FUtils.isNetworkAvailable(ActJaltavioPay.this)) {
                fRestApi = new FRestApi(ActJaltavioPay.this);
                fRestApi.setTypeGet();
                fRestApi.setSecretKey(fPreference.getMerchantKey());
                fRestApi.setCallBackListener(new ResponseAccessReq(apiModuleType, apiAddressDetails));
                fRestApi.requestApi("web/get-access-request");
            } else {
                showToast(R.string.no_internet_connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the access details and checks the customer data and amount. It then sets up the pay
     * buttons, theme colour and save-card option, shows either the saved-card list or the new-card
     * form, and fills the billing fields. Any exception, such as an unparsable amount, falls back
     * to defaultValueSet.
     */
    private class ResponseAccessReq implements FRestApi.ResponseListener {
        ApiAddressDetails apiAddressDetails;
        String apiModuleType = "";

        public ResponseAccessReq(String apiModuleType, ApiAddressDetails apiAddressDetails) {
            this.apiModuleType = apiModuleType;
            this.apiAddressDetails = apiAddressDetails;
        }

        @Override
        public void onResponse(FApiResult result) {
            try {
                if (result.isDataSuccess()) {
                    // This local modelData shadows the field. The chosen values are copied into
                    // the activity's own modelData, which the payment requests read later.
                    ModelData modelData = result.getData();
                    Merchant merchant = modelData.getMerchant();
                    // The stored secret key is set to empty, and the payment requests pass this
                    // field to setSecretKey.
                    ActJaltavioPay.this.modelData.setSecretKey("");
                    ActJaltavioPay.this.modelData.setReferenceToken(modelData.getReferenceToken());
                    ActJaltavioPay.this.modelData.setTransactionAmt(modelData.getTransactionAmt());
                    ActJaltavioPay.this.modelData.setApiTransactionNo(modelData.getTransactionNo());
                    ActJaltavioPay.this.modelData.setCustomer_unique_reference(modelData.getCustomer_unique_reference());
                    ActJaltavioPay.this.modelData.setCard_list(modelData.getCard_list());
                    ActJaltavioPay.this.modelData.setCustomer_mobile(modelData.getCustomer_mobile());
                    ActJaltavioPay.this.modelData.setBilling_postal_code(modelData.getBilling_postal_code());
                    ActJaltavioPay.this.modelData.setCustomer_email(modelData.getCustomer_email());
                    // Kept for the saved-card payment, which sends it as customer_address_id.
                    saveCardAddressID = modelData.getCustomer_address_id();
                    String checkCustomerName = result.getData().getCustomer_name().trim();
                    String checkCustomerEmail = result.getData().getCustomer_email().trim();
                    String checkCustomerMobile = result.getData().getCustomer_mobile().trim();
                    // Both amounts are parsed before any check, so a non-numeric value throws and
                    // lands in the catch below.
                    double checkTransAmt = Double.parseDouble(modelData.getTransactionAmt());
                    double checkPayableTransAmt = Double.parseDouble(modelData.getPayable_amount_in_sender_currency());

                    // The checks run in order, and the first failure closes the screen with a
                    // toast. The name must start with a letter and contain only letters,
                    // underscores and spaces, so "Ann Lee" passes while "Ann-Lee" and "9Ann" fail.
                    // The email must be non-empty and match the platform pattern, the mobile must
                    // be non-empty, and the payable amount must be above zero.
                    if (!checkCustomerName.matches("^[a-zA-Z][a-zA-Z_ ]*$")) {
                        showToast(R.string.fls_inv_customer_name);
                        finish();
                    } else if (TextUtils.isEmpty(checkCustomerEmail)) {
                        finish();
                        showToast(R.string.customer_email_empty);
                    } else if (!validEmail(checkCustomerEmail)) {
                        finish();
                        showToast(R.string.customer_email_invalid);
                    } else if (TextUtils.isEmpty(checkCustomerMobile)) {
                        finish();
                        showToast(R.string.customer_mobile_number_empty);
                    } else if (checkPayableTransAmt < 0 || checkPayableTransAmt == 0) {
                        finish();
                        showToast(R.string.order_amount_invalid);
                    } else {
                        // The button text is the fls_pay string, then the payable amount with two
                        // decimals, then the sender currency. For example, 12.5 in AED gives that
                        // string followed by "12.50 AED".
                        String payButtonText = getString(R.string.fls_pay) + " " + String.format(Locale.ENGLISH, "%.2f", checkPayableTransAmt) + " " + modelData.getSender_currency();

                        btnPay.setText(payButtonText);
                        saveCardPayButton.setText(payButtonText);

                        fName = modelData.getCustomer_name().trim();
                        if (!TextUtils.isEmpty(fName)) {
                            txtFName.setText(fName);
                        }

                        // A colour from the launch wins. Otherwise, the merchant's theme colour is
                        // used when it is #RRGGBB, and #1654C3 is used when it is empty or
                        // malformed. Either way customColor ends up set, which the checkbox and
                        // row tints rely on later.
                        String themeColor = customColor;
                        if (!TextUtils.isEmpty(themeColor)) {
                            changeColor(themeColor);
                        } else {
                            themeColor = merchant.getThemeColor().trim();
                            if (!themeColor.isEmpty()) {
                                if (themeColor.matches(colorCodeRegex)) {
                                    customColor = themeColor;
                                    changeColor(themeColor);
                                } else {
                                    customColor = "#1654C3";
                                    changeColor("#1654C3");
                                }
                            } else {
                                customColor = "#1654C3";
                                changeColor("#1654C3");
                            }
                        }

                        // The save-this-card option appears only when the customer has a unique
                        // reference. Without one, cardSave is "No", so new cards are not saved.
                        if (!TextUtils.isEmpty(modelData.getCustomer_unique_reference())) {
                            cardSave = "Yes";
                            saveThisCardLayout.setVisibility(View.VISIBLE);
                        } else {
                            cardSave = "No";
                            saveThisCardLayout.setVisibility(View.GONE);
                        }

                        // With saved cards, the list is shown, and the copy in customerCardDetails
                        // becomes the adapter's data. With none, the new-card form is shown.
                        List<ModelData.CustomerCardList> customerCardListList = modelData.getCustomerCardListList();
                        if (customerCardListList != null && customerCardListList.size() != 0) {
                            FUtils.dismissDialog(alertDialog);

                            titleTextView.setText(getResources().getString(R.string.save_cards_list));
                            viewCard.setVisibility(View.VISIBLE);
                            newCardScrollView.setVisibility(View.GONE);
                            saveCardLayout.setVisibility(View.VISIBLE);
                            viewProgress.setVisibility(View.GONE);
                            customerCardDetails.clear();
                            customerCardDetails.addAll(customerCardListList);
                            saveCardListAdapter(customerCardDetails);
                        } else {
                            FUtils.dismissDialog(alertDialog);

                            titleTextView.setText(getResources().getString(R.string.fls_p_tt));
                            viewCard.setVisibility(View.VISIBLE);
                            viewProgress.setVisibility(View.GONE);
                            newCardScrollView.setVisibility(View.VISIBLE);
                            saveCardLayout.setVisibility(View.GONE);
                        }

                        // Billing values from the response win. With no lookup, an empty country
                        // falls back to the response's country code and then "ARE", and empty
                        // state, zip, city and address fall back to "Dubai" or "00000". With a
                        // lookup, they fall back to the lookup's values.
                        String billingCountry = result.getData().getBilling_country().trim();
                        if (apiAddressDetails == null) {
                            if (billingCountry.isEmpty()) {
                                billingCountry = modelData.getCountryCode();
                                if (TextUtils.isEmpty(billingCountry)) {
                                    billingCountry = "ARE";
                                }
                            }

                            // Set before the state and zip, because a country change clears them
                            // in showHideState.
                            setDefaultCountry(billingCountry);

                            String billingState = result.getData().getBilling_state().trim();

                            String billingZip = modelData.getBilling_postal_code().trim();

                            if (!TextUtils.isEmpty(billingState)) {
                                edtState.setText(billingState);
                            } else {
                                edtState.setText("Dubai");
                            }

                            if (!TextUtils.isEmpty(billingState)) {
                                state = billingState;
                                txtState.setText(billingState);
                            } else {
                                state = "Dubai";
                                txtState.setText("Dubai");
                            }

                            // A non-empty zip only fills the field. zipCode itself is read back
                            // from the field when paying.
                            if (!TextUtils.isEmpty(billingZip)) {
                                txtZip.setText(billingZip);
                            } else {
                                zipCode = "00000";
                                ActJaltavioPay.this.modelData.setBilling_postal_code("00000");
                                txtZip.setText("00000");
                            }

                            String customerCity = result.getData().getCustomer_city().trim();
                            if (!TextUtils.isEmpty(customerCity)) {
                                txtCity.setText(customerCity);
                            } else {
                                txtCity.setText("Dubai");
                            }

                            String customerAddress = result.getData().getCustomer_address().trim();
                            if (!TextUtils.isEmpty(customerAddress)) {
                                txtAddress.setText(customerAddress);
                            } else {
                                txtAddress.setText("Dubai");
                            }
                        } else {
                            // With a lookup, the country falls back to the response's country code
                            // and then to the lookup's code, with no fixed default after them.
                            if (billingCountry.isEmpty()) {
                                billingCountry = modelData.getCountryCode();
                                if (TextUtils.isEmpty(billingCountry)) {
                                    billingCountry = apiAddressDetails.getCountryCode();
                                }
                            }

                            setDefaultCountry(billingCountry);

                            String billingState = result.getData().getBilling_state().trim();

                            String billingZip = modelData.getBilling_postal_code().trim();

                            if (!TextUtils.isEmpty(billingState)) {
                                edtState.setText(billingState);
                            } else {
                                edtState.setText(apiAddressDetails.getRegionName());
                            }

                            if (!TextUtils.isEmpty(billingState)) {
                                state = billingState;
                                txtState.setText(billingState);
                            } else {
                                state = apiAddressDetails.getRegionName();
                                txtState.setText(apiAddressDetails.getRegionName());
                            }

                            if (!TextUtils.isEmpty(billingZip)) {
                                txtZip.setText(billingZip);
                            } else {
                                zipCode = apiAddressDetails.getZip();
                                ActJaltavioPay.this.modelData.setBilling_postal_code(apiAddressDetails.getZip());
                                txtZip.setText(apiAddressDetails.getZip());
                            }

                            String customerCity = result.getData().getCustomer_city().trim();
                            if (!TextUtils.isEmpty(customerCity)) {
                                txtCity.setText(customerCity);
                            } else {
                                txtCity.setText(apiAddressDetails.getCity());
                            }

                            String customerAddress = result.getData().getCustomer_address().trim();
                            if (!TextUtils.isEmpty(customerAddress)) {
                                txtAddress.setText(customerAddress);
                            } else {
                                txtAddress.setText(apiAddressDetails.getCity());
                            }
                        }
                    }
                } else {
                    // Same message-to-code mapping as in ResponseInitializeSetup.
                    String errorCode = ResponseCode.NO_RESPONSE_CODE;
                    String errorMsg = result.getMessage();
                    if (errorMsg.equalsIgnoreCase("Unauthorized access/Invalid reference token")) {
                        errorCode = ResponseCode.INVALID_REFERENCE_CODE;
                    } else if (errorMsg.equalsIgnoreCase("Invalid Integration settings! Kindly check both gateway merchant application settings and your integration keys")
                            ||
                            errorMsg.equalsIgnoreCase("Invalid Application settings")) {
                        errorCode = ResponseCode.INTEGRATION_SETTINGS_CODE;
                    }

                    sendPayError(result, null, errorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                defaultValueSet();
            }
        }
    }

    /**
     * Builds a new adapter over the given list, which also makes that list the activity's
     * customerCardListList. A new layout manager is set each time too, so every row is rebound.
     */
    private void saveCardListAdapter(List<ModelData.CustomerCardList> customerCardList) {
        // When the selected card was the deleted last one, the first card is selected instead.
        if (selectedPosition >= customerCardList.size()) selectedPosition = 0;
        SavedCardListAdapter cardListAdapter = new SavedCardListAdapter(customerCardList, this);
        cardListRecyclerView.setAdapter(cardListAdapter);
        cardListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Receives actions from the saved-card adapter. SAVE_CARD_CVV expects at least six strings and
     * takes the token, email, password and CVV from indexes 2 to 5. Any other id is treated as a
     * delete and expects the card id, card token and unique reference at indexes 0 to 2. A delete
     * shows the progress dialog and posts those values to "card/delete".
     */
    @Override
    public void updateAction(int id, Object arguments) {
        try {
            if (id == SAVE_CARD_CVV) {
                String[] cardCvvDetails = (String[]) arguments;
                cardCustomerToken = cardCvvDetails[2];
                cardCustomerEmail = cardCvvDetails[3];
                cardCustomerPassword = cardCvvDetails[4];
                cardCvv = cardCvvDetails[5];
            } else {
                String[] deleteDetails = (String[]) arguments;
                // deleteCardID stays in a field so that ResponseDeleteCard can find the card to
                // remove from the list.
                deleteCardID = deleteDetails[0];
                String cardToken = deleteDetails[1];
                String uniqueReference = deleteDetails[2];

                if (FUtils.isNetworkAvailable(this)) {
                    JSONObject deleteCardApi = new JSONObject();
                    try {
                        showProgressDialog();
                        deleteCardApi.put("card_id", deleteCardID);
                        deleteCardApi.put("card_customer_token", cardToken);
                        deleteCardApi.put("customer_unique_reference", uniqueReference);
                        fRestApi = new FRestApi(ActJaltavioPay.this);
                        fRestApi.setCallBackListener(new ResponseDeleteCard());
                        fRestApi.cardDeleteRequestSApi("card/delete", deleteCardApi);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    showToast(R.string.no_internet_connection);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the deleted card locally and redraws: the list when cards remain, otherwise the
     * new-card form. The deletion counts as done when isDataSuccess is true, in which case the
     * reply's reference token is saved first. It also counts as done when isDataSuccess is false
     * but the message equals "Card deleted successfully", ignoring case. Any other failure ends
     * the screen through sendPayError.
     */
    private class ResponseDeleteCard implements FRestApi.ResponseListener {
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onResponse(FApiResult result) {
            try {
                hideProgressDialog();
                if (!result.isDataSuccess()) {
                    if (result.getMessage().equalsIgnoreCase("Card deleted successfully")) {
                        // Only the first card whose id equals deleteCardID is removed.
                        for (int i = 0; i < customerCardDetails.size(); i++) {
                            if (customerCardDetails.get(i).getId().equals(deleteCardID)) {
                                customerCardDetails.remove(i);
                                break;
                            }
                        }

                        if (customerCardDetails != null && customerCardDetails.size() != 0) {
                            viewCard.setVisibility(View.VISIBLE);
                            newCardScrollView.setVisibility(View.GONE);
                            saveCardLayout.setVisibility(View.VISIBLE);
                            viewProgress.setVisibility(View.GONE);
                            // saveCardListAdapter resets selectedPosition to 0 when the removal
                            // left it past the end of the list.
                            saveCardListAdapter(customerCardDetails);
                        } else {
                            viewCard.setVisibility(View.VISIBLE);
                            viewProgress.setVisibility(View.GONE);
                            newCardScrollView.setVisibility(View.VISIBLE);
                            saveCardLayout.setVisibility(View.GONE);
                            titleTextView.setText(getResources().getString(R.string.fls_p_tt));
                        }
                    } else {
                        sendPayError(result, null, ResponseCode.NO_RESPONSE_CODE);
                    }
                } else {
                    fPreference.saveRefToken(result.getData().getReferenceToken());
                    for (int i = 0; i < customerCardDetails.size(); i++) {
                        if (customerCardDetails.get(i).getId().equals(deleteCardID)) {
                            customerCardDetails.remove(i);
                            break;
                        }
                    }

                    if (customerCardDetails != null && customerCardDetails.size() != 0) {
                        viewCard.setVisibility(View.VISIBLE);
                        newCardScrollView.setVisibility(View.GONE);
                        saveCardLayout.setVisibility(View.VISIBLE);
                        viewProgress.setVisibility(View.GONE);
                        saveCardListAdapter(customerCardDetails);
                    } else {
                        viewCard.setVisibility(View.VISIBLE);
                        viewProgress.setVisibility(View.GONE);
                        newCardScrollView.setVisibility(View.VISIBLE);
                        saveCardLayout.setVisibility(View.GONE);
                        titleTextView.setText(getResources().getString(R.string.fls_p_tt));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows saved cards from customerCardListList. Only the row at selectedPosition shows the tick
     * and a CVV field. Delete clicks go back through the ActivityListener, and a row tap moves the
     * selection.
     */
    public class SavedCardListAdapter extends RecyclerView.Adapter<SavedCardListAdapter.ViewHolder> {
        private final ActivityListener activityListener;

        public SavedCardListAdapter(List<ModelData.CustomerCardList> customerCardListList, ActivityListener activityListener) {
            // The list is stored in the activity field rather than in the adapter, so the
            // activity's payment code reads the same list the rows show.
            ActJaltavioPay.this.customerCardListList = customerCardListList;
            this.activityListener = activityListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.saved_card_list_adapter, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            try {
                ModelData.CustomerCardList customerCardList = customerCardListList.get(position);
                if (customerCardList != null) {
                    String cardNo = customerCardList.getCard_no();
                    if (!TextUtils.isEmpty(cardNo)) {
                        // Only the last digits are stored, so "1234" is shown as "XXXX XXXX XXXX
                        // 1234".
                        cardNo = "XXXX" + " " + "XXXX" + " " + "XXXX" + " " + cardNo;
                        viewHolder.cardNumberTextView.setText(cardNo);
                    }

                    // the selected card shows its tick and CVV field
                    if (position == selectedPosition) {
                        // Binding the selected row copies its credentials into the activity fields
                        // that saveCardViaPayment sends.
                        cardCustomerToken = customerCardListList.get(selectedPosition).getCard_customer_token();
                        cardCustomerEmail = customerCardListList.get(selectedPosition).getCard_customer_email();
                        cardCustomerPassword = customerCardListList.get(selectedPosition).getCard_customer_password();
                        viewHolder.tickImageView.setVisibility(View.VISIBLE);
                        viewHolder.cvvEditText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tickImageView.setVisibility(View.GONE);
                        viewHolder.cvvEditText.setVisibility(View.GONE);
                    }
                    // Every bind clears the card's stored CVV and its field. Selecting another
                    // card rebinds all rows, so it drops any CVV typed before.
                    customerCardListList.get(position).card_cvv = "";
                    viewHolder.cvvEditText.setText("");
                    viewHolder.tickImageView.setColorFilter(Color.parseColor(customColor));
                    viewHolder.cardSelectorLayout.setTag(position);
                    viewHolder.deleteImageView.setTag(position);

                    // Holders are recycled, so the old watcher is removed before a new one is
                    // added. Otherwise several watchers would stay attached to the same field.
                    viewHolder.cvvEditText.removeTextChangedListener(viewHolder.cvvWatcher);
                    viewHolder.cvvWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The CVV is stored on the selected card, the only row whose field is
                            // visible. Blank text is skipped, so erasing the field keeps the last
                            // non-blank CVV. The setText("") above, which the previous watcher
                            // still receives, therefore changes nothing.
                            if (!s.toString().trim().isEmpty()) {
                                customerCardListList.get(selectedPosition).card_cvv = s.toString().trim();
                            }
                        }
                    };
                    viewHolder.cvvEditText.addTextChangedListener(viewHolder.cvvWatcher);

                    viewHolder.deleteImageView.setOnClickListener(v -> {
                        // Uses the shared mLastClickTime, so a delete within 1000 ms of any pay or
                        // delete click is ignored.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        String[] deleteCardDetails = new String[3];
                        // The position comes from the tag set at bind time, not from a captured
                        // index.
                        int pos = (int) v.getTag();
                        deleteCardDetails[0] = customerCardListList.get(pos).getId();
                        deleteCardDetails[1] = customerCardListList.get(pos).getCard_customer_token();
                        deleteCardDetails[2] = customerCardListList.get(pos).getCustomer_unique_reference();

                        if (activityListener != null) {
                            activityListener.updateAction(DELETE_CARD_DETAILS, deleteCardDetails);
                        }

                    });

                    viewHolder.cardSelectorLayout.setOnClickListener(this::itemCheckChanged);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Moves the selection to the tapped row and rebinds every row. This moves the tick and CVV
         * field and clears all stored CVVs.
         */
        @SuppressLint("NotifyDataSetChanged")
        private void itemCheckChanged(View v) {
            selectedPosition = (int) v.getTag();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return customerCardListList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView cardNumberTextView;
            private final ImageView tickImageView;
            private final EditText cvvEditText;
            private final LinearLayout cardSelectorLayout;
            private final ImageView deleteImageView;
            /**
             * The watcher currently on cvvEditText, kept so the next bind can remove it.
             */
            private TextWatcher cvvWatcher;

            public ViewHolder(View view) {
                super(view);
                tickImageView = view.findViewById(R.id.tickImageView);
                cardNumberTextView = view.findViewById(R.id.cardNumberTextView);
                cvvEditText = view.findViewById(R.id.cvvEditText);
                cardSelectorLayout = view.findViewById(R.id.cardSelectorLayout);
                deleteImageView = view.findViewById(R.id.deleteImageView);
            }
        }
    }

    /**
     * Pays with the selected saved card. It needs at least three CVV characters typed into that
     * card's row. It sends the saved credentials with pay_via_saved "Yes" and card_save "No", no
     * card number or expiry, and the billing fields from the form to "payment-request".
     * RequestPaymentResponse handles the reply.
     */
    private void saveCardViaPayment() {
        try {
            // Clicks less than 1000 ms after the last pay or delete click are ignored.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            city = getEdtValue(txtCity);
            zipCode = getEdtValue(txtZip);
            fName = getEdtValue(txtFName);
            cardExp = getEdtValue(txtExp);
            state = FUtils.clearNull(state);
            stateTxt = getEdtValue(edtState);
            address = getEdtValue(txtAddress);
            cardNo = getEdtValue(txtCNo).replaceAll("\\s", "");

            // card_cvv is reset to "" on each bind, so the user must type the CVV after the last
            // selection change.
            if (customerCardListList.get(selectedPosition).card_cvv.length() < 3) {
                showToast(R.string.fls_inv_cvv);
            } else {
                hideKeyBoard(ActJaltavioPay.this);
                showProgress();
                JSONObject jsonObject = new JSONObject();
                JSONObject cardApi = new JSONObject();
                JSONObject cardObject = new JSONObject();
                cardObject.put("card_cvv", customerCardListList.get(selectedPosition).card_cvv);
                // The name splits at the first space, so "Ann Marie Lee" gives first "Ann" and
                // last "Marie Lee". A single word such as "Ann" is used for both names.
                int index = fName.indexOf(' ');
                String first, last;
                if (index == -1) {
                    cardObject.put("first_name", fName);
                    first = fName;
                    last = fName;
                } else {
                    first = fName.substring(0, index);
                    last = fName.substring(index + 1);
                    cardObject.put("first_name", first);
                }
                cardObject.put("last_name", last);
                cardObject.put("card_save", "No");

                cardApi.put("card", cardObject);

                JSONObject cardCustomer = new JSONObject();
                cardCustomer.put("address", address);
                cardCustomer.put("city", city);
                cardCustomer.put("country", country);
                cardCustomer.put("phone_number", modelData.getCustomer_mobile());
                cardCustomer.put("email", modelData.getCustomer_email());
                cardCustomer.put("name", fName);
                cardCustomer.put("phone_code", "");
                // Upper-cased here, so "sw1a 1aa" is sent as "SW1A 1AA". proceedPayment sends the
                // zip as typed.
                cardCustomer.put("postal_code", zipCode.toUpperCase());
                // The free-typed state is sent when its field is showing. Otherwise the code
                // picked from the state list is sent.
                cardCustomer.put("state", viewEState.getVisibility() == View.VISIBLE ? stateTxt : state);
                cardApi.put("customer", cardCustomer);

                JSONObject paymentApi = new JSONObject();

                paymentApi.put("card_customer_email", cardCustomerEmail);
                paymentApi.put("card_customer_password", cardCustomerPassword);
                paymentApi.put("card_customer_token", cardCustomerToken);
                paymentApi.put("customer_address_id", saveCardAddressID);
                paymentApi.put("customer_unique_reference", modelData.getCustomer_unique_reference());
                paymentApi.put("pay_via_saved", "Yes");
                cardApi.put("payment", paymentApi);

                // The browser block describes the app's WebView: its user agent, the screen size
                // from initializeComponents and the Wi-Fi address from getDeviceSuperInfo. The
                // other values are fixed.
                JSONObject paymentChannel = new JSONObject();
                paymentChannel.put("deviceChannel", "APP");
                paymentChannel.put("threeDSCompInd", "Y");
                paymentChannel.put("notificationURL", "https://notificationURL.com");

                JSONObject browserInfo = new JSONObject();

                browserInfo.put("browserAcceptHeader", "application/json");
                browserInfo.put("browserJavaEnabled", true);
                browserInfo.put("browserLanguage", "en");
                browserInfo.put("browserTZ", "0");
                browserInfo.put("browserUserAgent", browserUserAgent);
                browserInfo.put("browserColorDepth", "30");
                browserInfo.put("browserScreenHeight", String.valueOf(screenHeight));
                browserInfo.put("browserScreenWidth", String.valueOf(screenWidth));
                browserInfo.put("browserJavascriptEnabled", true);
                browserInfo.put("browserIP", ipAddress);
                browserInfo.put("challengeWindowSize", "05");

                paymentChannel.put("browserInfo", browserInfo);
                jsonObject.put("browserDetails", paymentChannel);

                JSONObject transactionApi = new JSONObject();
                transactionApi.put("cancel_url", "");
                transactionApi.put("reference_token", modelData.getReferenceToken());
                transactionApi.put("success_url", "");
                cardApi.put("transaction", transactionApi);

                jsonObject.put("order", cardApi);
                jsonObject.put("payload", "");
                jsonObject.put("samsung_pay_token", "");
                jsonObject.put("access_from", "android_sdk");
                // Sent as the map's toString text, not as a nested JSON object.
                jsonObject.put("deviceDetails", deviceDetails.toString());

                fRestApi = new FRestApi(ActJaltavioPay.this);
                fRestApi.setSecretKey(modelData.getSecretKey());
                fRestApi.setCallBackListener(new RequestPaymentResponse());
                fRestApi.hideReference();
                fRestApi.paymentRequestSApi("payment-request", jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the new-card form field by field and shows the first problem as a toast. It then puts
     * the expiry into year-then-month order and sends the card's first eight digits to the BIN
     * check.
     */
    private void onPayClick() {

        try {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            hideKeyBoard(ActJaltavioPay.this);
            city = getEdtValue(txtCity);
            cardHolderName = getEdtValue(txtFName);
            cardExp = getEdtValue(txtExp);
            cardCvv = getEdtValue(txtCvv);
            zipCode = getEdtValue(txtZip);
            state = FUtils.clearNull(state);
            stateTxt = getEdtValue(edtState);
            address = getEdtValue(txtAddress);
            // Whitespace is stripped, so "1234 5678 9012 3456" becomes "1234567890123456".
            cardNo = getEdtValue(txtCNo).replaceAll("\\s", "");

            if (fName.isEmpty() &&
                    cardHolderName.isEmpty()) {
                showToast(R.string.fls_inv_ch);
            } else if (!cardHolderName.matches("^[a-zA-Z][a-zA-Z_ ]*$")) {
                showToast(R.string.fls_inv_name);
            } else if (cardNo.isEmpty()) {
                showToast(R.string.fls_entr_cno);
            } else if (cardNo.length() < 8) {
                showToast(R.string.fls_inv_cno);
            } else if (TextUtils.isEmpty(cardExp)) {
                showToast(R.string.fls_entr_exp);
            } else if (cardExp.length() < 5 || !isValidExp()) {
                showToast(R.string.fls_inv_exp);
            } else if (TextUtils.isEmpty(cardCvv)) {
                showToast(R.string.fls_entr_cvv);
            } else if (cardCvv.length() < 3) {
                showToast(R.string.fls_inv_cvv);
            } else if (txtCountry.getText().toString().isEmpty()) {
                showToast(R.string.fls_inv_cty);
            } else if (address.isEmpty()) {
                showToast(R.string.fls_add);
            } else if (city.isEmpty()) {
                showToast(R.string.fls_inv_city);
            } else if (stateTxt.isEmpty() &&
                    viewEState.getVisibility() == View.VISIBLE) {
                showToast(R.string.fls_inv_state);
            } else if (state.isEmpty() &&
                    viewState.getVisibility() == View.VISIBLE) {
                showToast(R.string.fls_inv_s_state);
            } else if (TextUtils.isEmpty(zipCode)) {
                showToast(R.string.fls_enter_zip);
            } else {
                // isValidExp has already confirmed the slash, so both parts exist. The expiry
                // becomes year then month, so "07/27" turns into "2707", which proceedPayment
                // sends as card_exp.
                String[] exps = cardExp.split("/");
                cardExp = exps[1] + exps[0];
                if (FUtils.isNetworkAvailable(ActJaltavioPay.this)) {
                    cardValidationAPI(cardNo);
                } else {
                    showToast(R.string.no_internet_connection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cardValidationAPI(String cardNo) {
        try {
            // The BIN is the first eight digits of the stripped number, for example "12345678"
            // from "1234567890123456". The progress view replaces the form while the check runs.
            String bin = cardNo.substring(0, 8);
            showProgress();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("card_bin", bin);

            fRestApi = new FRestApi(ActJaltavioPay.this);
            fRestApi.setSecretKey(modelData.getSecretKey());
            fRestApi.setCallBackListener(new CardValidationResponse());
            fRestApi.hideReference();
            fRestApi.paymentRequestSApi("card/bin-verify", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful BIN check leads to proceedPayment. A "Bin response" failure returns to the form
     * with an invalid-card toast so the number can be corrected. An empty or other message ends
     * the screen with NO_RESPONSE_CODE.
     */
    private class CardValidationResponse implements FRestApi.ResponseListener {

        @Override
        public void onResponse(FApiResult result) {
            try {
                if (result.isSuccess()) {
                    if (FUtils.isNetworkAvailable(ActJaltavioPay.this)) {
                        proceedPayment();
                    } else {
                        showToast(R.string.no_internet_connection);
                    }
                } else {
                    String message = result.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        sendPayError(result, null, ResponseCode.NO_RESPONSE_CODE);
                    } else if (!result.isSuccess() && message.equalsIgnoreCase("Bin response")) {
                        FUtils.dismissDialog(alertDialog);
                        isLoading = false;
                        webView.setVisibility(View.GONE);
                        viewCard.setVisibility(View.VISIBLE);
                        viewProgress.setVisibility(View.GONE);
                        showToast(R.string.fls_inv_cno);
                    } else {
                        sendPayError(result, null, ResponseCode.NO_RESPONSE_CODE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pays with the new card. It sends the card number, expiry, CVV and the save choice in
     * cardSave, blank saved-card credentials, pay_via_saved "No" and the billing fields read by
     * onPayClick to "payment-request". The browser and device blocks are the same as in the
     * saved-card path.
     */
    private void proceedPayment() {

        try {
            showProgress();
            JSONObject jsonObject = new JSONObject();
            JSONObject cardApi = new JSONObject();
            JSONObject cardObject = new JSONObject();
            cardObject.put("card_cvv", cardCvv);
            cardObject.put("card_exp", cardExp);
            cardObject.put("card_number", cardNo);

            // The holder name splits at the first space, as in saveCardViaPayment. The customer
            // name field below carries fName rather than the holder name.
            int index = cardHolderName.indexOf(' ');
            String first, last;
            if (index == -1) {
                cardObject.put("first_name", cardHolderName);
                first = cardHolderName;
                last = cardHolderName;
            } else {
                first = cardHolderName.substring(0, index);
                last = cardHolderName.substring(index + 1);
                cardObject.put("first_name", first);
            }
            cardObject.put("last_name", last);
            cardObject.put("card_save", cardSave);

            cardApi.put("card", cardObject);
            JSONObject cardCustomer = new JSONObject();
            cardCustomer.put("address", address);
            cardCustomer.put("city", city);
            // country is the upper-case alpha-3 code set by onCountrySelected.
            cardCustomer.put("country", country);
            cardCustomer.put("phone_number", modelData.getCustomer_mobile());
            cardCustomer.put("email", modelData.getCustomer_email());
            cardCustomer.put("name", fName);
            cardCustomer.put("phone_code", "");
            // The postal code sent is the zip field's, which onPayClick read into zipCode.
            cardCustomer.put("postal_code", zipCode);
            cardCustomer.put("state", viewEState.getVisibility() == View.VISIBLE ? stateTxt : state);
            cardApi.put("customer", cardCustomer);

            JSONObject paymentApi = new JSONObject();

            paymentApi.put("card_customer_email", "");
            paymentApi.put("card_customer_password", "");
            paymentApi.put("card_customer_token", "");
            paymentApi.put("customer_address_id", "");
            paymentApi.put("customer_unique_reference", modelData.getCustomer_unique_reference());
            paymentApi.put("pay_via_saved", "No");
            cardApi.put("payment", paymentApi);

            JSONObject paymentChannel = new JSONObject();
            paymentChannel.put("deviceChannel", "APP");
            paymentChannel.put("threeDSCompInd", "Y");
            paymentChannel.put("notificationURL", "https://notificationURL.com");

            JSONObject browserInfo = new JSONObject();

            browserInfo.put("browserAcceptHeader", "application/json");
            browserInfo.put("browserJavaEnabled", true);
            browserInfo.put("browserLanguage", "en");
            browserInfo.put("browserTZ", "0");
            browserInfo.put("browserUserAgent", browserUserAgent);
            browserInfo.put("browserColorDepth", "30");
            browserInfo.put("browserScreenHeight", String.valueOf(screenHeight));
            browserInfo.put("browserScreenWidth", String.valueOf(screenWidth));
            browserInfo.put("browserJavascriptEnabled", true);
            browserInfo.put("browserIP", ipAddress);
            browserInfo.put("challengeWindowSize", "05");

            paymentChannel.put("browserInfo", browserInfo);
            jsonObject.put("browserDetails", paymentChannel);

            JSONObject transactionApi = new JSONObject();
            transactionApi.put("cancel_url", "");
            transactionApi.put("reference_token", modelData.getReferenceToken());
            transactionApi.put("success_url", "");
            cardApi.put("transaction", transactionApi);

            jsonObject.put("order", cardApi);
            jsonObject.put("payload", "");
            jsonObject.put("samsung_pay_token", "");
            jsonObject.put("deviceDetails", deviceDetails.toString());
            jsonObject.put("access_from", "android_sdk");

            fRestApi = new FRestApi(ActJaltavioPay.this);
            fRestApi.setSecretKey(modelData.getSecretKey());
            fRestApi.setCallBackListener(new RequestPaymentResponse());
            fRestApi.hideReference();
            fRestApi.paymentRequestSApi("payment-request", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the payment reply. On a successful call with success "1", it either completes the
     * payment or opens the 3-D Secure step in the WebView, whose return URL MyWebViewClient
     * watches. Any other success value, or a failed call, reports FAILURE_CODE with the
     * payment_error text and closes the screen.
     */
    private class RequestPaymentResponse implements FRestApi.ResponseListener {
        @Override
        public void onResponse(FApiResult result) {
            try {
                if (result.isDataSuccess()) {
                    FUtils.dismissDialog(alertDialog);
                    isLoading = false;
                    viewProgress.setVisibility(View.GONE);
                    if (result.isDataSuccess()) {
                        String success = result.getData().getSuccess();
                        if (success.equals("1")) {
                            String threedSecure = result.getData().getThreed_secure();
                            ThreedView threedView = result.getData().getThreeDView();
                            // threedSecure "0" means the payment finished with no authentication
                            // step. "1" with no threedView loads a redirect URL. "2" posts a
                            // challenge request. Any other value, including "1" with a threedView,
                            // posts the PaReq/MD form.
                            if (threedSecure.equals("0")) {
                                FPayListener payListener = JaltavioPay.getPayListener();
                                if (payListener != null) {
                                    // The stored colour is cleared before success is reported, as
                                    // in MyWebViewClient. finish runs even when no listener is
                                    // set.
                                    fPreference.setCustomColor("");
                                    payListener.onTransactionSuccess(result.getData().getTransactionNo(), ResponseCode.SUCCESS_CODE);
                                }
                                finish();
                            } else if (threedSecure.equals("1") && threedView == null) {
                                String redirectUrl = result.getData().getRedirect_url();
                                if (!TextUtils.isEmpty(redirectUrl)) {
                                    webView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(redirectUrl);
                                }
                            } else {
                                String page;
                                if (threedSecure.equals("2")) {
                                    webView.setVisibility(View.VISIBLE);
                                    page = challengePostPage(threedView);
                                    // The page is loaded from a string with a null base URL. The
                                    // form inside posts itself to the ACS URL as soon as the page
                                    // loads.
                                    webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", "about:blank");
                                } else {
                                    webView.setVisibility(View.VISIBLE);
                                    page = getPostPage(threedView);
                                    webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", "about:blank");
                                }
                            }
                        } else {
                            sendError(getString(R.string.payment_error), result.getData().getTransactionNo(), ResponseCode.FAILURE_CODE);
                            isLoading = false;
                            viewProgress.setVisibility(View.GONE);
                            finish();
                        }
                    } else {
                        sendError(getString(R.string.payment_error), result.getData().getTransactionNo(), ResponseCode.FAILURE_CODE);
                        isLoading = false;
                        viewProgress.setVisibility(View.GONE);
                        finish();
                    }
                } else {
                    sendError(getString(R.string.payment_error), null, ResponseCode.FAILURE_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * finish is called first but does not stop this method, so the listener still receives the
     * error, the transaction number and the code. With no listener, the screen just closes.
     */
    private void sendError(String error, String transactionNo, String errorCode) {
        try {
            finish();
            FPayListener payListener = JaltavioPay.getPayListener();
            if (payListener != null) {
                payListener.onTransactionFailure(error, transactionNo, errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a page whose body onload submits a hidden form, posting the challenge request as creq
     * to the ACS URL. Values go through htmlAttr so that quotes or ampersands in them cannot break
     * the attribute. If building fails, the method returns an empty page.
     */
    private String challengePostPage(ThreedView threedView) {
        String htmlData = "";

        try {
            htmlData = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>" +
                    "<meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0\"></head><body onload=\"loadthreedView()\">" +
                    "<form id=\"threedViewScript\" action=\"" + htmlAttr(threedView.getAcsUrl()) +
                    "\" method=\"POST\" enctype=\"application/x-www-form-urlencoded\">" +
                    "<input type=\"hidden\" id=\"CReq\" name=\"creq\" value=\"" + htmlAttr(threedView.getCReq()) + "\"></form>" +
                    "<script>function loadthreedView(){" +
                    "document.getElementById(\"threedViewScript\").submit();" +
                    "}</script></body></html>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return htmlData;
    }

    /**
     * Builds the same self-submitting page for the PaReq form, posting PaReq, TermUrl and MD to
     * the ACS URL. TermUrl is URL-decoded before it is HTML-encoded, so "a%2Fb" is placed in the
     * form as "a/b".
     */
    private String getPostPage(ThreedView threedView) {
        String pageData = "";

        try {
            pageData = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>" +
                    "<meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0\"></head><body onload=\"loadthreedView()\">" +
                    "<form id=\"threedViewScript\" action=\"" + htmlAttr(threedView.getAcsUrl()) + "\" " +
                    "method=\"POST\" enctype=\"application/x-www-form-urlencoded\">" +
                    "<input type=\"hidden\" id=\"PaReq\" name=\"PaReq\" value=\"" + htmlAttr(threedView.getAcsPageReq()) + "\">" +
                    "<input type=\"hidden\" id=\"TermUrl\" name=\"TermUrl\" value=\"" + htmlAttr(decodeURIComponent(threedView.getTermUrl())) + "\">" +
                    "<input type=\"hidden\" id=\"MD\" name=\"MD\" value=\"" + htmlAttr(threedView.getAcsMd()) + "\">" +
                    "</form><script>function loadthreedView(){" +
                    "document.getElementById(\"threedViewScript\").submit();" +
                    "}</script></body></html>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageData;
    }

    private String htmlAttr(String value) {
        // String.valueOf turns null into the text "null". htmlEncode escapes characters such as
        // quotes and ampersands, so a"b becomes a&quot;b.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Decodes percent escapes, and plus signs to spaces, as UTF-8. A malformed escape such as
     * "%zz" throws IllegalArgumentException, which this catch does not handle, so it reaches the
     * caller's catch and the page comes back empty.
     */
    private String decodeURIComponent(String encodedURIComponent) {
        try {
            return URLDecoder.decode(encodedURIComponent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Opens the state picker and tells it whether the current country is USA. The choice comes
     * back through onStateSelected.
     */
    private void onStateClick() {
        try {
            FStates fragment = new FStates();
            fragment.setUsa("usa".equalsIgnoreCase(country));
            fragment.show(manager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the country as its upper-case alpha-3 code and shows its name. Choosing the country
     * already set returns early, which keeps the entered state and zip. Otherwise, USA and CAN
     * switch to the state picker and all other countries to the free-text state field, and in each
     * of these cases the state and zip are cleared.
     */
    public void onCountrySelected(Country selectedCountry) {
        try {
            String orderCheckCountry = selectedCountry.getAlpha3().toUpperCase();
            if (orderCheckCountry.equalsIgnoreCase(country)) {
                return;
            }

            country = orderCheckCountry;
            String countryName = selectedCountry.getName();
            if (!TextUtils.isEmpty(countryName)) {
                txtCountry.setText(countryName);
            }
            if ("usa".equalsIgnoreCase(orderCheckCountry)) {
                showHideState(false, 1, 10, R.string.fls_u_zip);
            } else if ("can".equalsIgnoreCase(orderCheckCountry)) {
                showHideState(false, 2, 7, R.string.fls_c_zip);
            } else {
                showHideState(true, 0, 10, R.string.fls_zip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCountry true shows the free-text state field and hides the picker, and false does the
     * reverse. The values are cleared first, so callers must fill the state and zip after a
     * country change.
     */
    private void showHideState(boolean isCountry, int... zipOptions) {
        try {
            state = stateTxt = "";
            txtZip.setText("");
            edtState.setText("");
            txtState.setText("");
            viewState.setVisibility(isCountry ? View.GONE : View.VISIBLE);
            viewEState.setVisibility(isCountry ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The code goes into state, which the payment payload sends when the picker is showing. The
     * field shows the name.
     */
    public void onStateSelected(State selectedState) {
        state = selectedState.getCode();
        txtState.setText(selectedState.getName());
    }

    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyBoard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trimmed, so a field holding only spaces reads as empty in the checks.
     */
    private String getEdtValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Accepts "MM/YY" with a month from 1 to 12 and a card not yet past its month, comparing
     * two-digit years. When the current year's last two digits equal the card's, the card fails
     * only if the current month is later: in month 6, "05" fails and "06" passes. A missing slash,
     * parts shorter than two characters or non-numbers give false.
     */
    private boolean isValidExp() {
        try {

            if (!cardExp.contains("/")) {
                return false;
            }

            String[] exp = cardExp.split("/");

            String month = exp[0].trim();
            String year = exp[1].trim();

            if (month.length() < 2 || year.length() < 2) {
                return false;
            }

            int expMonth = Integer.parseInt(month);
            if (expMonth > 12 || expMonth < 1) {
                return false;
            }

            int expYear = Integer.parseInt(year);

            Calendar cal = Calendar.getInstance();
            int calMonth = cal.get(Calendar.MONTH) + 1;
            int calYear = cal.get(Calendar.YEAR) % 100;
            boolean invalidExp = (calYear == expYear) ? (calMonth > expMonth) : calYear > expYear;
            if (invalidExp) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isValidZip() {
        try {
            if (zipCode.length() > 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tints the title bar, both pay buttons, the status bar and the save-this-card checkbox. A
     * colour that Color.parseColor rejects throws at the first call and is caught, leaving
     * everything untinted.
     */
    private void changeColor(String color) {
        try {
            titleLayout.setBackgroundColor(Color.parseColor(color));
            btnPay.setBackgroundColor(Color.parseColor(color));
            saveCardPayButton.setBackgroundColor(Color.parseColor(color));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
            saveThisCardCheckBoxImageView.setColorFilter(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancels only the request held in fRestApi, which is the most recent one, since each
            // request replaces the field.
            FUtils.dismissDialog(alertDialog);
            if (fRestApi != null) {
                fRestApi.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSettings(WebView webview) {
        try {
            WebSettings webSettings = webview.getSettings();
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            browserUserAgent = webSettings.getUserAgentString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color.parseColor throws on a malformed colour. The callers pass what changeProgressColor
     * returned for a colour that matched colorCodeRegex.
     */
    private void statusBarColorChange(String color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(color));
    }

    /**
     * Shows the progress view while pages load, and ends the payment when a page matching
     * RETURN_URLS finishes loading.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            viewProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // On a return URL, the result is read from the WebView's current URL. Status "1"
            // reports success with its transaction_no, and any other or missing status reports
            // failure. The screen finishes whether or not a listener is set.
            if (isReturnUrl(url)) {
                webView.stopLoading();
                Uri uri = Uri.parse(webView.getUrl());

                FPayListener payListener = JaltavioPay.getPayListener();
                if (payListener != null) {
                    viewProgress.setVisibility(View.GONE);
                    String status = uri.getQueryParameter("status");
                    String transactionNo = uri.getQueryParameter("transaction_no");
                    fPreference.setCustomColor("");
                    if ("1".equals(status)) {
                        payListener.onTransactionSuccess(transactionNo, ResponseCode.SUCCESS_CODE);
                    } else {
                        payListener.onTransactionFailure(getString(R.string.transaction_failed), transactionNo, ResponseCode.FAILURE_CODE);
                    }
                }
                finish();
            } else {
                super.onPageFinished(view, url);
            }
            // Runs on every finished page and hides the progress view unless isLoading is set.
            viewProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        private boolean isReturnUrl(String url) {
            for (String returnUrl : RETURN_URLS) {
                if (url.startsWith(returnUrl)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns the lower-case hex MD5 of the text's bytes in the platform default charset, or null
     * when MD5 is unavailable. Each byte is OR-ed with 0x100 so its hex form always has three
     * digits, and only the last two are kept, which preserves a leading zero: byte 0x0A gives
     * "10a" and then "0a".
     */
    public String MD5(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : array) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The dialog is built once and reused. Its spinner takes customColor when the dialog is
     * created, so a later colour change does not reach it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progressbar);
            ProgressBar progressBar = progressDialog.findViewById(R.id.progressBar);
            if (!TextUtils.isEmpty(customColor)) {
                customColor = FUtils.changeProgressColor(progressBar, customColor);
            }
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        if (!TextUtils.isEmpty(customColor)) {
            customColor = FUtils.changeProgressColor(progressBar, customColor);
        }
        // Hides the form and the WebView and shows the progress view. The view change is posted to
        // the UI thread.
        runOnUiThread(() -> {
            webView.setVisibility(View.GONE);
            viewCard.setVisibility(View.GONE);
            viewProgress.setVisibility(View.VISIBLE);
        });
    }

    private String getOrderAmt() {
        // Formats with two decimals in the English locale, so the decimal mark is always a dot. 7
        // becomes "7.00", which Double.parseDouble in initializeSetup can read in any device
        // locale.
        return String.format(Locale.ENGLISH, "%.2f", orderData.getOrderAmount());
    }

    /**
     * Returns null for a missing intent or extra, which initPaymentSetup reports as invalid order
     * data.
     */
    private OrderData getOrderData(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra(PayHandler.ORDER_DATA);
    }

    /**
     * Returns null for a missing intent or extra. initPaymentSetup treats null and empty tokens
     * alike.
     */
    private String getReferenceTokenData(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra(PayHandler.REFERENCE_TOKEN);
    }

}
