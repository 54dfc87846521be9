/*
 * Replays sync rows in the monitoring product. execute reads each row's module name and operation,
 * then either calls a named product REST API through restAPI, writes straight to local tables, or
 * hands the row to the parent executor. The instance fields properties and response carry state
 * between execute and its helpers: execute resets both at the start of each row, helpers add
 * request parameters to properties and store each API reply in response, and the last reply goes
 * to RmmApiErrorHandling.apiResponseCheck to produce "Success" or "Failed". Any exception is
 * logged together with the last reply and turns the row into "Failed".
 */
package com.me.rmm.opm.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.api.RestAPIUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dbsync.RmmExecutorImpl;
import com.me.rmm.opm.util.OpmUtil;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.RMMFwUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the modules tested in execute itself. Every other module, and a build-history row with
 * no local match, goes to RmmExecutorImpl.execute; moduleTableMap, getRowDetails and
 * getOldRowDetails come from that parent.
 */
public class OpMExecutorImpl extends RmmExecutorImpl {

    private static Logger logger = Logger.getLogger("RMMDBSyncLogger");

    /**
     * Client that sends each request. Its three-argument execute keeps the reply for
     * getResponseObject, which the LanguageSettings branch reads back.
     */
    private RestAPI restAPI = new RestAPI();

    /**
     * Holds the last API reply of the current row and is shared by every helper. It is cleared for
     * each row, so a branch that makes no call checks null, and the catch block logs it.
     */
    private Object response;
    /**
     * Looked up once when the executor is built, then passed to every API id lookup, API call and
     * reply check.
     */
    private Long productId = AdsCommonUtilExtn.getProductId();
    /**
     * Request parameters for the row in progress. execute replaces it with an empty set for each
     * row and copies the EVENT_USER pair in first; helpers then add their own keys, so each step
     * sees what earlier steps of the same row put there.
     */
    Properties properties;

    /**
     * Row keys read from customer rows. constructAddUpdateCustomerProps maps each one to the
     * parameter name the API expects.
     */
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String CUSTOMER_NAME = "CUSTOMER_NAME";
    public static final String COMPANY_NAME = "COMPANY_NAME";
    public static final String CUSTOMER_EMAIL = "CUSTOMER_EMAIL";
    public static final String ACCOUNT_HEAD_NAME = "ACCOUNT_HEAD_NAME";

    @Override
    public String execute(JSONObject jsonRow) {
        // Branches that make no call, or that skip their reply check, keep this default, so such
        // rows report "Success" unless an exception is thrown.
        String result = "Success";
        String moduleName = jsonRow.getString("MODULE_NAME");
        int operation = jsonRow.getInt("OPERATION");

        try {
            // Null when the module has no entry in the map; only the CustomerManagement branch
            // uses it.
            String tableName = moduleTableMap.get(moduleName);
            JSONObject rowDetails = getRowDetails(jsonRow);
            JSONObject oldRowDetails = getOldRowDetails(jsonRow);
            if (moduleName != null && !moduleName.equalsIgnoreCase("ADSProductAPIS")) {
                logger.log(Level.INFO, "OPM executor executing for module - " + moduleName + " for an operation - " + operation);
            }
            // The parameters and the reply are reset for each row so values from the previous row
            // are not sent or checked again.
            properties = new Properties();
            response = null;

            // The acting user and domain travel with every request built from properties, unless a
            // branch removes them or builds its own parameter set.
            if (rowDetails.has("EVENT_USER")) {
                properties.put("EVENT_USER", rowDetails.get("EVENT_USER"));
                properties.put("EVENT_USER_DOMAIN", rowDetails.get("EVENT_USER_DOMAIN"));
            }

            if (moduleName.equalsIgnoreCase("CustomerManagement")) {
                // Look up by the previous name when present so a renamed customer is still found
                String customerName = oldRowDetails.optString(CUSTOMER_NAME).equals("")?rowDetails.optString(CUSTOMER_NAME) : oldRowDetails.optString(CUSTOMER_NAME);
                // Holds the logo file to upload. The finally block deletes whatever was written,
                // even when the call throws.
                HashMap<String, File> fileMap = new HashMap<>();
                Properties headerProps = new Properties();
                try {
                    Criteria criteria = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, QueryConstants.EQUAL);
                    DataObject dataObject = AdsCommonUtilExtn.getPersistence().get(tableName, criteria);
                    updateCustomerLogo(rowDetails, fileMap);
                    // The boundary is built from the current time and used both in the
                    // Content-Type header and in the client call, so both must come from this one
                    // value.
                    String boundary = "--------" +System.currentTimeMillis();
                    headerProps.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // No local customer with that name means an add. Otherwise the CUSTOMERID of
                    // the first matching row drives an update.
                    if (dataObject.isEmpty()) {
                        Long apiId = RestAPIUtil.getAPIId(productId, "ADD_CUSTOMER");
                        constructAddUpdateCustomerProps(operation, rowDetails, properties);
                        // Set after constructAddUpdateCustomerProps so that a CUSTOMER_ID in the
                        // row cannot replace the -1 sent with the add.
                        properties.put("selCustomerID", "-1");
                        // Encoding comes last, after every parameter is in place. encodeProperties
                        // returns a set that replaces the field.
                        properties = RMMFwUtil.encodeProperties(properties);
                        response = restAPI.execute(productId, apiId, properties, headerProps, fileMap, boundary);
                    } else {
                        Long apiId = RestAPIUtil.getAPIId(productId, "UPDATE_CUSTOMER");
                        Object customerId = dataObject.getFirstRow(tableName).get("CUSTOMERID");
                        // Fetches the customer's current record from the product. Its fields are
                        // loaded before the row's values, so the row overrides them and fields
                        // absent from the row keep their existing values.
                        JSONObject customerInfo = OpmUtil.getCustomerInfo(customerId, properties);
                        if (customerInfo != null) {
                            properties.put("selCustomerID", customerId);
                            properties.putAll(CommonUtil.jsonObjectToMap(customerInfo));
                            constructAddUpdateCustomerProps(operation, rowDetails, properties);
                            properties = RMMFwUtil.encodeProperties(properties);
                            response = restAPI.execute(productId, apiId, properties, headerProps, fileMap, boundary);
                        }
                    }
                } finally {
                    RMMFwUtil.deleteFiles(fileMap);
                }
                // This also runs when the customer lookup returned nothing from the product and no
                // call was made. In that case the check sees no reply and reports "Failed".
                result = RmmApiErrorHandling.apiResponseCheck(productId, response);
            }
            else if (moduleName.equalsIgnoreCase("CustomerAddress")) {
                // Unlike CustomerManagement, this lookup uses only the current name, sends no
                // multipart form, skips encodeProperties and names the API directly.
                String customerName = rowDetails.optString(CUSTOMER_NAME);
                Criteria criCustomerName = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, QueryConstants.EQUAL);
                DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("CustomerInfo", criCustomerName);
                if(!dataObject.isEmpty()){
                    Object customerId = dataObject.getFirstRow("CustomerInfo").get("CUSTOMERID");
                    JSONObject customerInfo = OpmUtil.getCustomerInfo(customerId,properties);
                    if (customerInfo != null) {
                        properties.put("selCustomerID",customerId);
                        properties.putAll(CommonUtil.jsonObjectToMap(customerInfo));
                        constructAddUpdateCustomerProps(operation,rowDetails,properties);
                        response = restAPI.execute(productId, "UPDATE_CUSTOMER", properties, new Properties());
                    }
                }
                result = RmmApiErrorHandling.apiResponseCheck(productId, response);
            }
            else if (moduleName.equalsIgnoreCase("RemoteOfficeProxyDetails") || (moduleName.equalsIgnoreCase("RemoteOfficeInfo") && operation == 2)) {
                // Proxy detail rows and remote office updates (operation 2) both go through
                // addOrUpdateRemoteOffice. A row for which isApplicableForProduct is false makes
                // no call and keeps "Success".
                if(isApplicableForProduct(rowDetails, "OpManager")){
                    response = addOrUpdateRemoteOffice(rowDetails, oldRowDetails);
                    result = RmmApiErrorHandling.apiResponseCheck(productId, response);
                }
            }
            else if (moduleName.equalsIgnoreCase("RemoteOfficeProductMapping")) {
                if(isApplicableForProduct(rowDetails, "OpManager")){
                // Operation 1 adds or updates and 3 deletes. Any other operation makes no call,
                // and the check then sees no reply.
                switch (operation) {
                    case 1:
                        response = addOrUpdateRemoteOffice(rowDetails, oldRowDetails);
                        break;

                    case 3:
                        response = deleteRemoteOffice(rowDetails);
                        break;

                    default:
                        break;
                }
                result = RmmApiErrorHandling.apiResponseCheck(productId, response);
                }
            }
            else if (moduleName.equals("RemoteOfficeInfo") && operation == 3) {
                // This is a case-sensitive match, unlike the operation 2 test above, so a
                // differently cased RemoteOfficeInfo row with operation 3 falls through to the
                // parent executor.
                response = deleteRemoteOffice(rowDetails);
                result = RmmApiErrorHandling.apiResponseCheck(productId, response);
            }
            else if (Arrays.asList("AaaPasswordRule", "AaaPasswordProfile", "AaaAccAdminProfile").contains(moduleName)) {
                // All three policy tables feed one save call. syncPasswordPolicyData merges the
                // row's fields into the product's current policy.
                result = syncPasswordPolicyData(getRowDetails(jsonRow));
            }
            else if (moduleName.equals("UserManagement") || moduleName.equals("DeleteUser") || moduleName.equals("UserEmail")) {
                // userManagement picks the action from the operation: 1 adds, 2 updates and any
                // other value deletes.
                result = userManagement(rowDetails, operation);
            } else if (moduleName.equals("PasswordManagement")) {
                // Writes straight to the local password tables. updatePassword logs its own errors
                // and reports them as "Failed".
                result = updatePassword(rowDetails);
            } else if (moduleName.equals("NatSettings")) {
                // Only the address and port come from the row. The protocol is always sent as
                // https, with selCustomerID -1.
                String natAddress = rowDetails.optString("NAT_ADDRESS");
                String monitoringPort = rowDetails.optString("MONITORING_PORT");
                properties.put("selCustomerID", "-1");
                properties.put("natname", natAddress);
                properties.put("natport", monitoringPort);
                properties.put("natprotocol", "https");
                response = restAPI.execute(productId, "SAVE_NAT_SETTINGS", properties, new Properties());
                result = RmmApiErrorHandling.apiResponseCheck(productId, response);
            } else if (moduleName.equals("RMMBuildHistory")) {
                // Only the framework build number parameter is applied here. Any other parameter
                // name does nothing and reports "Success".
                if (rowDetails.optString("PARAM_NAME").equalsIgnoreCase("DC_RMM_FW_BUILDNUMBER")) {
                    Criteria criteria = new Criteria(new Column("RMMPARAMS", "PARAM_NAME"), "DC_RMM_FW_BUILDNUMBER", QueryConstants.EQUAL);
                    DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("RMMPARAMS", criteria);
                    // An existing local row is updated in place with the value and modified time
                    // from the row. When no such row exists, the parent executor handles the row.
                    if(!dataObject.isEmpty()){
                        Row row = dataObject.getFirstRow("RMMPARAMS");
                        row.set("PARAM_VALUE", rowDetails.optString("PARAM_VALUE"));
                        row.set("MODIFIED_TIME", rowDetails.optString("MODIFIED_TIME"));
                        dataObject.updateRow(row);
                        AdsCommonUtilExtn.getPersistence().update(dataObject);
                    } else {
                        result = super.execute(jsonRow);
                    }
                }
            } else if (moduleName.equals("UserPersonalization") || moduleName.equals("LanguageSettings")) {
                // Both modules send the language. UserPersonalization also sends the session
                // timeout, which optInt turns into 0 when the row lacks it.
                String langSelected = rowDetails.optString("LANGUAGE_SELECTED");
                properties.put("selCustomerID", "-1");
                properties.put("languageSelected", langSelected);
                if (moduleName.equals("UserPersonalization")) {
                    Integer sessionTimeout = rowDetails.optInt("SESSION_TIMEOUT");
                    properties.put("sessiontimeout", sessionTimeout);
                    response = restAPI.execute(productId, "UPDATE_PERSONALIZE", properties, new Properties());
                } else {
                    // Stays null when no local user has a first name equal to USER_NAME.
                    // Properties rejects null values, so the put below then throws and the catch
                    // in execute reports "Failed".
                    Long userId = null;
                    String userName = rowDetails.optString("USER_NAME");
                    Criteria userNameCriteria = new Criteria(new Column("AaaUser", "FIRST_NAME"), userName, QueryConstants.EQUAL);
                    DataObject userDO = AdsCommonUtilExtn.getPersistence().get("AaaUser", userNameCriteria);
                    if (!userDO.isEmpty()) {
                        userId = (Long) userDO.getRow("AaaUser").get("USER_ID");
                    }
                    // The language call is sent without the acting user fields that were copied in
                    // at the start of the row.
                    if (properties.containsKey("EVENT_USER")) {
                        properties.remove("EVENT_USER");
                    }
                    if (properties.containsKey("EVENT_USER_DOMAIN")) {
                        properties.remove("EVENT_USER_DOMAIN");
                    }
                    properties.put("userId", userId);
                    // This overload's return value is not used. The reply is read back from the
                    // client afterwards.
                    restAPI.execute(productId, "UPDATE_LANGUAGE", properties);
                    response = restAPI.getResponseObject();
                }
                result = RmmApiErrorHandling.apiResponseCheck(productId, response);
            }
            else if (moduleName.equalsIgnoreCase("SDPIntegration")) {
                // The row's connection details are validated first. Only a reply without an
                // "error" key leads to saveSDPSettings, which reads this same reply from response
                // for the customer and account lists.
                properties.put("host", rowDetails.get("SERVER"));
                properties.put("port", rowDetails.get("PORT"));
                properties.put("protocol", rowDetails.get("PROTOCOL"));
                properties.put("TechnicianKey", rowDetails.get("AUTH_KEY"));
                properties.put("consentStatus", "true");
                properties.put("selCustomerID", "-1");
                properties.put("regionID", "-1");
                response = restAPI.execute(productId, "VALIDATE_SDP_MSP", properties, new Properties());
                // The cast expects the validation reply to be a JSON object. Any other type throws
                // and is reported as "Failed".
                JSONObject errorResponse = (JSONObject) response;
                if (errorResponse.has("error")) {
                    logger.log(Level.SEVERE, "Error validating SDP_MSP integration config: " + response);
                    result = "Failed";
                } else {
                    saveSDPSettings(rowDetails);
                }
            }
            else if (moduleName.equalsIgnoreCase("SyncSDPSettings")) {
                // Neither this branch nor the reset below checks its reply, so the result stays
                // "Success" unless an exception is thrown.
                syncSDPSettings(rowDetails);
            }
            else if (moduleName.equalsIgnoreCase("ResetSDPIntegration")) {
                resetSDPSettings();
            }
            else if (moduleName.equalsIgnoreCase("RebrandWebConsoleLogo")) {
                // A logo is decoded from Base64 into a fixed file name under ../temp, sent as the
                // multipart field repImgForUpload and deleted in the finally block. A row with
                // RESET_DEFAULT sends restoreDefault true instead, and a row with neither key sets
                // no restoreDefault at all.
                HashMap<String, File> fileMap = new HashMap<>();
                Long apiId = RestAPIUtil.getAPIId(productId, "REBRAND");
                Properties headerProps = new Properties();
                if(rowDetails.keySet().contains("REBRANDED_LOGO")) {
                    String encodedValue = rowDetails.optString("REBRANDED_LOGO");
                    byte[] byteValue = Base64.getDecoder().decode(encodedValue);
                    File file = new File(".." + File.separator + "temp" + File.separator + "rebrand-logo.png");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(byteValue);
                    }
                    fileMap.put("repImgForUpload", file);
                    properties.put("restoreDefault", false);
                }
                else if (rowDetails.keySet().contains("RESET_DEFAULT")) {
                    properties.put("restoreDefault", true);
                }
                String boundary = "--------" +System.currentTimeMillis();
                headerProps.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The product name is URL-encoded before it goes into the form.
                properties.put("productName", URLEncoder.encode("RMM Central","UTF-8"));
                properties.put("showCopyRight", true);
                properties.put("regionID", -1);
                properties.put("selCustomerID", "-1");
                // The reply is stored but not checked, so this branch reports "Success" unless an
                // exception is thrown.
                try {
                    response = restAPI.execute(productId, apiId, properties, headerProps,fileMap,boundary);
                } finally {
                    RMMFwUtil.deleteFiles(fileMap);
                }
            }
            else if(moduleName.equalsIgnoreCase("DefaultAdminStatus")) {
                result = updateDefaultAdminStatus(rowDetails);
            }
            else {
                result = super.execute(jsonRow);
            }

        } catch (Exception e) {
            // Any exception from a branch, including JSON, database and cast errors, is logged
            // here along with the last reply the row received.
            logger.log(Level.SEVERE, "Error in OPM executor for module - " + moduleName + " :: Operation - " + operation + " :: Response :: " + response, e);
            result = "Failed";
        }
        // The same summary line is logged whether the failure came from the catch, a reply check
        // or a helper's own result.
        if (result.equalsIgnoreCase("Failed")) {
            logger.log(Level.SEVERE, "Sync event failed in monitoring for module - {0} :: Operation - {1} :: Response :: {2}", new Object[] {moduleName, operation, response});
        }
        return result;
    }

    /**
     * Adds a file to fileMap only when the row carries CUSTOMER_LOGO (Base64 image data) or
     * RESET_CUSTOMER_LOGO. With neither key the map stays empty and the customer call goes out
     * without a file.
     */
    private void updateCustomerLogo(JSONObject rowDetails, Map<String, File> fileMap) throws IOException {
        byte[] byteValue = null;
        if(rowDetails.keySet().contains("CUSTOMER_LOGO")) {
            byteValue = Base64.getDecoder().decode(rowDetails.optString("CUSTOMER_LOGO"));
        } else if(rowDetails.keySet().contains("RESET_CUSTOMER_LOGO")) {
            String logoPath = ".." + File.separator + "apiclient" + File.separator + "fluidicv2" + File.separator + "img" + File.separator;
            String customLogo = "opmanager_logo_report.gif";
            String defaultLogo = "opmanager_logo_reportDefault.gif";
            // On reset the customised report logo is preferred, and the default one is used when
            // it is absent. Both paths are relative to the working directory.
            logoPath = Files.exists(Paths.get(logoPath+customLogo)) ? logoPath+customLogo : logoPath+defaultLogo;
            byteValue = Files.readAllBytes(Paths.get(logoPath));
        }
        if (byteValue != null) {
            // The timestamp in the name keeps this file apart from the fixed name that the rebrand
            // branch writes. The caller deletes it after the upload.
            File file = new File(".." + File.separator + "temp" + File.separator + System.currentTimeMillis() +  "-rebrand-logo.png");
            try (FileOutputStream fos = new FileOutputStream(file)){
                fos.write(byteValue);
            }
            fileMap.put("repImgForUpload", file);
        }
    }

    /**
     * Finds the customer by the row's name and resolves the probe from the remote office name and
     * the customer name. It then sends a delete for the PRIMARY server mode of that probe.
     */
    private Object deleteRemoteOffice(JSONObject rowDetails) throws Exception {
        String customerName = rowDetails.optString(CUSTOMER_NAME);
        Long customerID = null;
        Criteria custNameCriteria = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, QueryConstants.EQUAL);
        DataObject customerDO = AdsCommonUtilExtn.getPersistence().get("CustomerInfo", custNameCriteria);
        // When the customer is unknown, no call is made and the method returns null.
        if (customerDO != null && !customerDO.isEmpty()) {
            customerID = (Long) customerDO.getFirstRow("CustomerInfo").get("CUSTOMERID");
            properties.put("selCustomerID", customerID);
            // get throws when REMOTE_OFFICE_NAME is missing, unlike the optString used for the
            // customer name.
            String remoteOfficeName = (String) rowDetails.get("REMOTE_OFFICE_NAME");
            String probeUniqueName = RMMFwUtil.getProbeUniqueName(remoteOfficeName, customerName);
            if (probeUniqueName !=null) {
                properties.put("probeName", probeUniqueName);
                properties.put("serverMode", "PRIMARY");
                response = restAPI.execute(productId, "DELETE_REMOTE_OFFICE", properties, new Properties());
            }else{
                logger.log(Level.WARNING,"Probe not found, Skipping DELETE event");
                // A probe that cannot be resolved produces an empty JSON object instead of a call,
                // so the caller receives a non-null reply.
                response=new JSONObject();
            }
        } else {
            logger.log(Level.WARNING, "Customer not found");
        }
        return response;
    }

    /**
     * Chooses between add and update by resolving a probe from the previous remote office name.
     * For example, renaming "Site A" to "Site B" looks up the probe for "Site A"; if one is found,
     * UPDATE_REMOTE_OFFICE keeps that probe name and sends "Site B" as displayName, and if not,
     * ADD_REMOTE_OFFICE creates a probe named "Site B". The reply is returned and also left in
     * response.
     */
    private Object addOrUpdateRemoteOffice(JSONObject rowDetails, JSONObject oldRowDetails) throws Exception {
        Object customerId = null;
        Object contactPerson = null;
        Object contactEmail = null;
        Object remoteOfficeName = null;
        String customerName = rowDetails.optString(CUSTOMER_NAME);
        Criteria custNameCriteria = new Criteria(new Column("CustomerInfo", "CUSTOMERNAME"), customerName, QueryConstants.EQUAL);
        DataObject customerDO = AdsCommonUtilExtn.getPersistence().get("CustomerInfo", custNameCriteria);
        if (!customerDO.isEmpty()) {
            customerId = customerDO.getRow("CustomerInfo").get("CUSTOMERID");
            contactPerson = customerDO.getRow("CustomerInfo").get("CONTACTPERSON");
            contactEmail = customerDO.getRow("CustomerInfo").get("CONTACTEMAIL");
            String prevRemoteOfficeName = oldRowDetails.optString("REMOTE_OFFICE_NAME");
            remoteOfficeName = rowDetails.optString("REMOTE_OFFICE_NAME");
            // A null id from the table is sent as -1.
            customerId = customerId != null ? customerId : -1;
            String probeUniqueName = RMMFwUtil.getProbeUniqueName(prevRemoteOfficeName, customerName);
            this.properties.put("selCustomerID", customerId);
            // Both null and empty count as no existing probe.
            if (probeUniqueName == null || probeUniqueName.isEmpty()) {
                this.properties.put("probeName", remoteOfficeName);
                constructAddUpdateROProps(rowDetails,this.properties);
                // The add request carries the customer id twice, as selCustomerID and as
                // CustomerID.
                this.properties.put("CustomerID", customerId);
                response = restAPI.execute(productId, "ADD_REMOTE_OFFICE", this.properties, new Properties());
            } else {
                // Missing contact fields are sent as empty strings. Encoding is applied only on
                // this update path, after every parameter is set.
                this.properties.put("contactPerson", contactPerson != null ? contactPerson : "");
                this.properties.put("probeName", probeUniqueName);
                this.properties.put("displayName", remoteOfficeName);
                this.properties.put("contactEmail", contactEmail != null ? contactEmail : "");
                constructAddUpdateROProps(rowDetails, this.properties);
                this.properties = RMMFwUtil.encodeProperties(this.properties);
                response = restAPI.execute(productId, "UPDATE_REMOTE_OFFICE", this.properties, new Properties());
            }
        } else {
            logger.log(Level.WARNING, "Customer not found");
        }
        return response;
    }

    /**
     * For add (1) and update (2), builds the user request from the row. For any other operation,
     * deletes the user found by name in the product's user list. JSON errors are logged and
     * reported as "Failed"; other exceptions reach execute.
     */
    private String userManagement(JSONObject rowDetails, int operation) throws Exception {
        try {
            String name = rowDetails.optString("NAME");
            if (operation != 3) {
                properties.put("userName", name);
                // Customer names in CUSTOMERS are turned into product customer ids before the
                // other parameters are set. This call also replaces response.
                String customers = getCustomers(rowDetails.get("CUSTOMERS").toString(), properties);
                String privilege = (String) rowDetails.get("UM_ROLE_NAME");
                Criteria criteria = new Criteria(new Column("AaaRole", "NAME"), privilege, QueryConstants.EQUAL);
                DataObject dataObject = AdsCommonUtilExtn.getPersistence().get("AaaRole", criteria);
                // The read-only technician role is created in the product on first use. Its
                // permission list is fetched and reduced to read access, sent as a new role, and
                // then AaaRole is queried again for the new id.
                if ((dataObject == null || dataObject.isEmpty()) && privilege.equals("RMMReadOnlyTechnician")) {
                    Properties customRoleProps = new Properties();
                    customRoleProps.put("regionID", "-1");
                    customRoleProps.put("selCustomerID", "-1");
                    response = restAPI.execute(productId, "GET_ROLE_PERMISSIONS", customRoleProps, new Properties());
                    customRoleProps.put("permissions", setCustomRolePermission(response));
                    customRoleProps.put("description", "read.only.custom.role");
                    customRoleProps.put("roleName", "RMMReadOnlyTechnician");
                    response = restAPI.execute(productId, "CREATE_ROLE", customRoleProps, new Properties());
                    dataObject = AdsCommonUtilExtn.getPersistence().get("AaaRole", criteria);
                }
                Object roleID = dataObject.getFirstRow("AaaRole").get("ROLE_ID");
                properties.put("privilege", roleID);
                // Only the email is URL-encoded here; the other row fields are sent as given.
                properties.put("emailId", URLEncoder.encode(String.valueOf(rowDetails.get("EMAILID"))));
                properties.put("landLine", rowDetails.get("LANDLINE"));
                // Fields the row does not carry are sent with fixed values: empty group ids, a
                // fixed time zone and local authentication.
                properties.put("mobileNo", "");
                properties.put("tZone", "Asia/Calcutta");
                properties.put("authentication", "local");
                properties.put("fwaresources", "");
                properties.put("DevGroupId", "");
                properties.put("IPGroupId", "");
                properties.put("InterfaceGroupId", "");
                properties.put("accessPointGroupId", "");
                properties.put("customerList", customers);
                properties.put("SSIDGroupId", "");
                properties.put("ncmallDevices", "");
                properties.put("profileImg", "undefined");
                properties.put("selCustomerID", "-1");
            }
            if (operation == 1) {
                // 24 random bytes encode to exactly 32 Base64 characters with no padding, since 24
                // is a multiple of 3. The fixed "Aa@1" suffix adds an uppercase letter, a
                // lowercase letter, a symbol and a digit, for 36 characters in all. The generated
                // password is not stored or returned here.
                byte[] randomBytes = new byte[24];
                new SecureRandom().nextBytes(randomBytes);
                String randomPassword = Base64.getEncoder().encodeToString(randomBytes);
                properties.put("password", randomPassword + "Aa@1");
                response = restAPI.execute(productId, "ADD_USER", properties, new Properties());
            } else if (operation == 2) {
                response = restAPI.execute(productId, "UPDATE_USER", properties, new Properties());
            } else {
                // The user id comes from the product's own user list, matched by uName, not from
                // the local tables.
                JSONObject userDetail = getUserDetail(name);
                Long userID = userDetail.getLong("uID");
                properties.put("userId", userID);
                response = restAPI.execute(productId, "DELETE_USER", properties, new Properties());
            }
            return RmmApiErrorHandling.apiResponseCheck(productId, response);
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception occurred in OPM Executor while constructing user data", e);
            return "Failed";
        }
    }

    /**
     * Parses the product's permission list and edits it in place. Each product entry loses its
     * productName, and every module and each of its subModules goes through setAccessMapForModule;
     * the edited array is what CREATE_ROLE receives.
     */
    private JSONArray setCustomRolePermission(Object permissionList) {
        JSONArray permissionArray = new JSONArray(permissionList.toString());
        for (int i = 0; i < permissionArray.length(); i++) {
            JSONObject productPermission = permissionArray.getJSONObject(i);
            if (productPermission.has("productName")) {
                productPermission.remove("productName");
            }
            JSONArray modulesArray = productPermission.getJSONArray("modules");
            for (int j = 0; j < modulesArray.length(); j++) {
                JSONObject module = modulesArray.getJSONObject(j);
                setAccessMapForModule(module);
                if (module.has("subModules")) {
                    JSONArray subModules = module.getJSONArray("subModules");
                    for (int k = 0; k < subModules.length(); k++) {
                        JSONObject subModule = subModules.getJSONObject(k);
                        setAccessMapForModule(subModule);
                    }
                }
            }
        }
        return permissionArray;
    }

    /**
     * Only entries named "read" are marked checked. For example, an accessMap of read, write and
     * delete becomes isChecked true, false, false. The module's moduleName is also removed.
     */
    private void setAccessMapForModule(JSONObject module) {
        if (module.has("accessMap")) {
            JSONArray accessMaps = module.getJSONArray("accessMap");
            for (int i = 0; i < accessMaps.length(); i++) {
                JSONObject accessMap = accessMaps.getJSONObject(i);
                if (accessMap.get("name").equals("read")) {
                    accessMap.put("isChecked", true);
                } else {
                    accessMap.put("isChecked", false);
                }
            }
        }
        if (module.has("moduleName")) {
            module.remove("moduleName");
        }
    }

    /**
     * Returns the LOGIN_ID of the first AaaLogin row whose NAME equals the given name.
     */
    private static Long getLoginIdFromName(String name) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), name, QueryConstants.EQUAL);
        return (Long) AdsCommonUtilExtn.getPersistence().get("AaaLogin", criteria).getFirstRow("AaaLogin").get("LOGIN_ID");
    }

    /**
     * Copies the password hash, salt and creation time from the row straight into the local
     * AaaPassword record for that login. Nothing is sent to the API. Returns "Success", or "Failed"
     * after logging any error.
     */
    public static String updatePassword(JSONObject rowDetails) {
        Row passRow;
        try {
            long loginId = getLoginIdFromName(rowDetails.getString("NAME"));
            // Follows AaaLogin to AaaAccount by LOGIN_ID, then to AaaAccPassword by ACCOUNT_ID,
            // then to AaaPassword by PASSWORD_ID, so only the password row linked to this login is
            // loaded. All joins are inner, so a login missing any link yields no password row.
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaLogin"));
            Join loginIdJoin = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
            Join accountIdJoin = new Join("AaaAccount", "AaaAccPassword", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN);
            Join passwordIdJoin = new Join("AaaAccPassword", "AaaPassword", new String[]{"PASSWORD_ID"}, new String[]{"PASSWORD_ID"}, Join.INNER_JOIN);
            Criteria loginIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
            sq.addJoin(loginIdJoin);
            sq.addJoin(accountIdJoin);
            sq.addJoin(passwordIdJoin);
            sq.setCriteria(loginIdCriteria);
            sq.addSelectColumn(Column.getColumn("AaaPassword", "*"));
            DataObject passwordDO = AdsCommonUtilExtn.getPersistence().get(sq);
            passRow = passwordDO.getRow("AaaPassword");
            passRow.set("PASSWORD", rowDetails.getString("PASSWORD"));
            passRow.set("SALT", rowDetails.getString("SALT"));
            // CREATEDTIME arrives as a string and is stored as a number. A non-numeric value
            // throws and is reported as "Failed".
            passRow.set("CREATEDTIME", Long.valueOf(rowDetails.getString("CREATEDTIME")));
            passwordDO.updateRow(passRow);
            AdsCommonUtilExtn.getPersistence().update(passwordDO);
            return "Success";
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in PasswordManagement", e);
            return "Failed";
        }
    }

    /**
     * Sends GET_USERS with a copy of the current parameters. Returns the first user whose uName
     * equals name exactly; returns null when none matches or when reading the list raises a
     * JSONException.
     */
    private JSONObject getUserDetail(String name) throws Exception {
        Properties userProperties = new Properties();
        userProperties.putAll(properties);
        response = restAPI.execute(productId, "GET_USERS", userProperties, new Properties());
        try {
            JSONArray users = (JSONArray) response;
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.get("uName").equals(name)) {
                    return user;
                }
            }
            return null;
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Exception occurred in OPM executor while getting user details");
            return null;
        }
    }

    /**
     * Turns a comma-separated list of customer names into the product's customer ids. "-1" passes
     * through unchanged; otherwise LIST_CUSTOMERS is called and each listed customer whose
     * CustomerName is in the list adds its CustomerID. For example, "North,South" with North id 5
     * and South id 9 gives "5,9", in the order of the product's list. Any exception returns null.
     */
    private String getCustomers(String mappedCustomer, Properties properties) {
        if (mappedCustomer.equals("-1")) {
            return "-1";
        }
        // The list is split on commas only, so spaces around a name stay part of it and must match
        // exactly.
        List mappedCustomerList = Arrays.asList(mappedCustomer.split(","));
        try {
            Properties listCustomerProps = new Properties();
            if (properties.containsKey("EVENT_USER")) {
                listCustomerProps.put ("EVENT_USER", properties.get("EVENT_USER"));
                listCustomerProps.put ("EVENT_USER_DOMAIN", properties.get("EVENT_USER_DOMAIN"));
            }
            response = restAPI.execute(productId, "LIST_CUSTOMERS",listCustomerProps, new Properties());
            StringBuilder customers = new StringBuilder();
            JSONArray customerList = (JSONArray) response;
            for (int i = 0; i < customerList.length(); i++) {
                JSONObject customer = customerList.getJSONObject(i);
                if (mappedCustomerList.contains(customer.get("CustomerName"))) {
                    customers.append(",").append(customer.get("CustomerID"));
                }
            }
            // Drops the leading comma added before the first id.
            return customers.substring(1);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in OPM executor while getting customer details");
            return null;
        }
    }

    /**
     * Starts from the product's current policy, overrides fields from the row, then saves the
     * whole policy. The argument is the row's details, not the full row.
     */
    private String syncPasswordPolicyData(JSONObject jsonRow) throws Exception {
        Properties getPwdPolicyProps = new Properties();
        getPwdPolicyProps.putAll(properties);
        getPwdPolicyProps.put("selCustomerID", "-1");
        response = restAPI.execute(productId, "GET_PWD_POLICY", getPwdPolicyProps, new Properties());
        Map responseMap = CommonUtil.jsonObjectToMap((JSONObject) response);
        properties.put("minLength", responseMap.get("minLength"));
        properties.put("preventReuseFor", responseMap.get("preventReuseFor"));
        properties.put("loginName_indepndt", responseMap.get("loginName_indepndt"));
        properties.put("loginRestriction", responseMap.get("loginRestriction"));
        properties.put("showForgotPassword", responseMap.get("showForgotPassword"));
        // With login restriction off, the fixed values 1 and 0 stand in for attempts and lock
        // period, so the UPDATE_INTERVAL case always finds a badAttempt value.
        if ((Boolean) properties.get("loginRestriction")) {
            properties.put("badAttempt", responseMap.get("badAttempt"));
            properties.put("lockPeriod", responseMap.get("lockPeriod"));
        } else {
            properties.put("badAttempt", 1);
            properties.put("lockPeriod", 0);
        }
        try {
            Map pwdPolicyMap = CommonUtil.jsonObjectToMap(jsonRow);
            Set<String> rules = pwdPolicyMap.keySet();
            // Removing keys from the key set also removes those entries from the map, so rules
            // with null values are skipped.
            rules.removeIf(key -> pwdPolicyMap.get(key) == null);
            for (String rule : rules) {
                switch (rule) {
                    case "MIN_LENGTH":
                        properties.put("minLength", pwdPolicyMap.get(rule));
                        break;
                    // A value of -1 means no bad-login limit: the restriction turns off and the
                    // fetched attempt count stays. A value of 5, for example, sets badAttempt to 5
                    // and turns the restriction on.
                    case "ALLOWED_BADLOGIN":
                        int badAttempt = Integer.parseInt(pwdPolicyMap.get(rule).toString());
                        if (badAttempt != -1) {
                            properties.put("badAttempt", badAttempt);
                        }
                        properties.put("loginRestriction", badAttempt != -1);
                        break;
                    // A value of 0 means no lock interval and turns the restriction off, and a
                    // badAttempt of -1 is raised to 1. This case and ALLOWED_BADLOGIN both set
                    // loginRestriction, so whichever key is handled later decides it.
                    case "UPDATE_INTERVAL":
                        int lockPeriod = Integer.parseInt(pwdPolicyMap.get(rule).toString());
                        if (lockPeriod != 0) {
                            properties.put("lockPeriod", lockPeriod);
                        }
                        properties.put("loginRestriction", lockPeriod != 0);
                        int bAttempt = (Integer) properties.get("badAttempt");
                        bAttempt = bAttempt == -1 ? 1 : bAttempt;
                        properties.put("badAttempt", bAttempt);
                        break;
                    // -1 is sent as 0 for preventReuseFor; any other value, such as 3, is sent
                    // unchanged.
                    case "NUMOF_OLDPASSWD":
                        int preventReUse = Integer.parseInt(pwdPolicyMap.get(rule).toString());
                        preventReUse = preventReUse == -1 ? 0 : preventReUse;
                        properties.put("preventReuseFor", preventReUse);
                        break;
                }
            }
            // With restriction off, attempts and lock period are left out of the save request
            // entirely.
            if (!(Boolean) properties.get("loginRestriction")) {
                properties.remove("lockPeriod");
                properties.remove("badAttempt");
            }
            response = restAPI.execute(productId, "SAVE_PWD_POLICY", properties, new Properties());
            return RmmApiErrorHandling.apiResponseCheck(productId, response);
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "JSON Exception occurred in executing password sync");
        }
        // Reached only after a JSONException in the block above.
        return "Failed";
    }

    /**
     * Sets proxyEnabled from IS_PROXY_ENABLED, where only a case-insensitive "true" counts as true
     * and a missing key means false. Proxy host, port, user and password are copied only when it
     * is true, and each only if present. Returns the same properties object it was given.
     */
    private Properties constructAddUpdateROProps(JSONObject jsonRow, Properties properties) {
        try {
            if (jsonRow.has("IS_PROXY_ENABLED")) {
                properties.put("proxyEnabled", Boolean.valueOf(jsonRow.get("IS_PROXY_ENABLED").toString()));
            } else {
                properties.put("proxyEnabled", false);
            }
            if (properties.get("proxyEnabled").equals(true)) {
                if (jsonRow.has("PROXY_HOST")) {
                    properties.put("proxyHost", jsonRow.get("PROXY_HOST"));
                }
                if (jsonRow.has("PROXY_PORT")) {
                    properties.put("proxyPort", jsonRow.get("PROXY_PORT"));
                }
                if (jsonRow.has("PROXY_USERNAME")) {
                    properties.put("proxyUserName", jsonRow.get("PROXY_USERNAME"));
                }
                if (jsonRow.has("PROXY_PASSWORD")) {
                    properties.put("proxyPassword", jsonRow.get("PROXY_PASSWORD"));
                }
            }

        } catch (JSONException e) {
            logger.log(Level.SEVERE, "JSON Exception occurred in OPM executor in remote office");
        }
        return properties;
    }

    /**
     * Refreshes the integration from the server details already saved in the product.
     * GET_SDP_SETTINGS supplies host, port and protocol, and its reply stays in response so that
     * saveSDPSettings maps customers from it.
     */
    private void syncSDPSettings(JSONObject rowDetails) throws Exception {
        properties.put("selCustomerID", "-1");
        properties.put("regionID", "-1");
        response = restAPI.execute(productId, "GET_SDP_SETTINGS", properties, new Properties());
        JSONObject responseJSON = new JSONObject(response.toString());
        properties.put("host", responseJSON.get("host"));
        properties.put("port", responseJSON.get("port"));
        properties.put("protocol", responseJSON.get("protocol"));
        properties.put("consentStatus", "true");
        // The key field is filled with a fixed run of asterisks, not with a value from the row or
        // the reply.
        properties.put("TechnicianKey", "****************************************");
        saveSDPSettings(rowDetails);
    }

    /**
     * Must run right after a call whose reply is a JSON object holding the account and customer
     * lists, because it reads response before overwriting it with the save reply. futureSync takes
     * the same AutoSync value.
     */
    private void saveSDPSettings(JSONObject rowDetails) throws Exception {
        properties.put("productName", "SDPMSPRESTAPI");
        properties.put("deleteCIAuto", "false");
        properties.put("ticketType", rowDetails.get("ticketType"));
        properties.put("AutoSync", rowDetails.get("AutoSync"));
        properties.put("futureSync", rowDetails.get("AutoSync"));
        JSONObject jsonResponse = (JSONObject) response;
        properties.put("customerAccountMapping", mapCustomerWithAccount(jsonResponse.toMap()));
        response = restAPI.execute(productId, "SAVE_SDP_SETTINGS", properties, new Properties());
    }

    /**
     * Sends only the region, customer and product name. The reply is stored but not checked.
     */
    private void resetSDPSettings() throws Exception {
        properties.put("selCustomerID", "-1");
        properties.put("regionID", "-1");
        properties.put("productName", "SDPMSPRESTAPI");
        response = restAPI.execute(productId, "RESET_SDP_SETTINGS", properties, new Properties());
    }

    /**
     * Pairs each service-desk account with the product customer of the same name, ignoring case,
     * then pairs that account's sites with the customer's probes by site name against probe
     * display name. For example, account "North" with site "HQ" id 7 and customer "north" id 2
     * with probe "hq" id 3 yields one entry: customerId 2, the accountId, accountName "North" and
     * probeSiteMapping [{probeId 3, siteId 7, siteName "HQ"}]. Accounts with no matched site are
     * left out.
     */
    private String mapCustomerWithAccount(Map<String, Object> input) throws UnsupportedEncodingException {
        List<Map<String, Object>> customerAccountMappingList = new ArrayList<>();
        try {
            List<Map<String, Object>> sdpAccountList = (List<Map<String, Object>>) input.get("SDPAccountsData");
            List<Map<String, Object>> opmCustomerList = (List<Map<String, Object>>) input.get("OPMCustomerData");
            if (sdpAccountList == null){
                // Falls back to the SDPMSPAccountData key when SDPAccountsData is absent.
                sdpAccountList = (List<Map<String, Object>>) input.get("SDPMSPAccountData");
            }
            if(sdpAccountList != null && opmCustomerList != null && !sdpAccountList.isEmpty() && !opmCustomerList.isEmpty()) {
                for (Map<String, Object> sdpAccount : sdpAccountList) {
                    for (Map<String, Object> opmCustomer : opmCustomerList) {
                        String accountName = (String) sdpAccount.get("accountName");
                        String customerName = (String) opmCustomer.get("customerName");
                        if (accountName.equalsIgnoreCase(customerName)) {
                            List<Map<String, Object>> probeSiteMappingList = new ArrayList<>();
                            List<Map<String, String>> siteList = (List<Map<String, String>>) sdpAccount.get("sites");
                            for (Map<String, String> site : siteList) {
                                List<Map<String, String>> probeList = (List<Map<String, String>>) opmCustomer.get("probes");
                                for (Map<String, String> probe : probeList) {
                                    String siteName = site.get("siteName");
                                    String probeDisplayName = probe.get("probeDisplayName");
                                    if (siteName.equalsIgnoreCase(probeDisplayName)) {
                                        Map<String, Object> probeMap = new HashMap<>();
                                        probeMap.put("probeId", probe.get("probeId"));
                                        probeMap.put("siteId", site.get("siteId"));
                                        probeMap.put("siteName", siteName);
                                        probeSiteMappingList.add(probeMap);
                                    }
                                }
                            }
                            if (!probeSiteMappingList.isEmpty()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("customerId", opmCustomer.get("customerId"));
                                map.put("accountId", sdpAccount.get("accountId"));
                                map.put("accountName", accountName);
                                map.put("probeSiteMapping", probeSiteMappingList);
                                customerAccountMappingList.add(map);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error while walking the lists is logged, and whatever was collected so far is
            // still returned. With nothing collected, the result is an encoded "[]".
            logger.log(Level.SEVERE, "Error mapping OpM Customer data with SDP Account data", e);
        }
        // The JSON text is URL-encoded as UTF-8 before it is sent.
        return URLEncoder.encode(new JSONArray(customerAccountMappingList).toString(), "UTF-8");
    }

    /**
     * Copies customer fields from the row under the API's parameter names, only for keys that are
     * present. On an add (operation 1) without COMPANY_NAME, the customer name is also used as the
     * organisation.
     */
    private void constructAddUpdateCustomerProps(int operation, JSONObject jsonRow, Properties properties) {
        try {
            if (jsonRow.has(CUSTOMER_ID)) {
                properties.put("selCustomerID", jsonRow.get(CUSTOMER_ID));
            }
            if (jsonRow.has(CUSTOMER_NAME)) {
                properties.put("CustomerName", jsonRow.get(CUSTOMER_NAME));
            }
            if (jsonRow.has(COMPANY_NAME)) {
                properties.put("Organisation", jsonRow.get(COMPANY_NAME));
            } else if (operation == 1) {
                properties.put("Organisation", jsonRow.get(CUSTOMER_NAME));
            }
            if (jsonRow.has(CUSTOMER_EMAIL)) {
                properties.put("ContactEmail", jsonRow.get(CUSTOMER_EMAIL));
            }
            if (jsonRow.has(ACCOUNT_HEAD_NAME)) {
                properties.put("ContactPerson", jsonRow.get(ACCOUNT_HEAD_NAME));
            }
            if (jsonRow.has("HEADER_DISPLAY_NAME")) {
                properties.put("reportHeader", jsonRow.get("HEADER_DISPLAY_NAME"));
            }
            // Any repImgForUpload text parameter is removed here; the logo file itself travels in
            // fileMap.
            if (properties.containsKey("repImgForUpload")) {
                properties.remove("repImgForUpload");
            }
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "JSON Exception occurred in OPM executor in constructing customer data");
        }
    }
    
    /**
     * ACTIVE enables the default admin through the API and checks the reply. DISABLED is applied
     * locally by marking the account status row EXPIRED with the current time. Any other STATUS
     * returns "Failed" without a call.
     */
    private String updateDefaultAdminStatus(JSONObject rowDetails) throws Exception {
        if(rowDetails.optString("STATUS").equals("ACTIVE")){
            response = restAPI.execute(productId, "ENABLE_DEFAULT_ADMIN", properties, new Properties());
            logger.log(Level.INFO,"Default Admin has been Enabled");
            return RmmApiErrorHandling.apiResponseCheck(productId, response);
        }
        else if(rowDetails.optString("STATUS").equals("DISABLED")){
            try{
                String name = rowDetails.optString("NAME");
                Persistence persistence = AdsCommonUtilExtn.getPersistence();
                Criteria criteria = new Criteria(new Column("AaaUser", "FIRST_NAME"), name, QueryConstants.EQUAL);
                Row row = persistence.get("AaaUser", criteria).getFirstRow("AaaUser");
                Long userId = Long.parseLong(row.get("USER_ID").toString());
                // The user's USER_ID is used as the ACCOUNT_ID key of AaaAccountStatus.
                criteria = new Criteria(new Column("AaaAccountStatus", "ACCOUNT_ID"), userId, QueryConstants.EQUAL);
                DataObject dataObject = persistence.get("AaaAccountStatus", criteria);
                row = dataObject.getFirstRow("AaaAccountStatus");
                row.set("STATUS", "EXPIRED" );
                row.set("UPDATEDTIME",System.currentTimeMillis());
                dataObject.updateRow(row);
                persistence.update(dataObject);
                logger.log(Level.INFO,"Default Admin has been Disabled");
                return "Success";
            }
            catch(Exception e) {
                // Errors in the local update are logged without the exception and reported as
                // "Failed".
                logger.log(Level.SEVERE,"Default Admin disable has failed");
                return "Failed";
            }
        }
        return "Failed";
    }
}
