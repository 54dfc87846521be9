package com.me.rmm.opm.dbsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.opm.util.OpmUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ProductServer;
import standin.SyncHost;

/**
 * Runs sync rows through OpMExecutorImpl, and local rows through OpMPublisherImpl, against the
 * product stand-in and the example's tables and replies.
 */
class OpMSyncTest {

    /**
     * Base64 of the ten bytes "logo-bytes".
     */
    private static final String LOGO = "bG9nby1ieXRlcw==";

    private static JSONObject replies;

    private ProductServer server;

    /**
     * The test's one executor, which keeps what earlier rows of the test left, as the host's does.
     */
    private final OpMExecutorImpl executor = new OpMExecutorImpl();

    @BeforeAll
    static void loadTables() throws IOException {
        JSONObject example = new JSONObject(Files.readString(Path.of("../../sync-example.json")));
        SyncHost.loadTables(example.getJSONObject("tables"));
        replies = example.getJSONObject("replies");
    }

    @BeforeEach
    void startProduct() throws IOException {
        server = new ProductServer();
        replies.keySet().forEach(api -> server.setReply(api, replies.get(api)));
        server.start();
    }

    @AfterEach
    void stopProduct() {
        server.stop();
    }

    /**
     * Runs one sync row, written in lenient JSON, through the test's executor.
     */
    private String run(String syncRow) {
        return executor.execute(new JSONObject(syncRow));
    }

    /**
     * Returns the API names that reached the product, in order.
     */
    private List<String> apis() {
        return server.getCalls().stream().map(ProductServer.Call::api).toList();
    }

    /**
     * Returns the parameters of the first call of the API.
     */
    private Map<String, String> params(String api) {
        return server.getCalls().stream().filter(call -> call.api().equals(api)).findFirst().orElseThrow().params();
    }

    /**
     * Returns the rows of the table whose column equals the value.
     */
    private static DataObject rows(String table, String column, Object value) {
        return AdsCommonUtilExtn.getPersistence().get(table, new Criteria(new Column(table, column), value, QueryConstants.EQUAL));
    }

    /**
     * Returns the first row of the table whose column equals the value.
     */
    private static Row row(String table, String column, Object value) {
        return rows(table, column, value).getFirstRow(table);
    }

    /**
     * Counts the rows of the table whose column equals the value.
     */
    private static int count(String table, String column, Object value) {
        int count = 0;
        for (Iterator<Row> rows = rows(table, column, value).getRows(table); rows.hasNext(); rows.next()) {
            count++;
        }
        return count;
    }

    @Test
    void addsUnknownCustomerWithLogoAndOrganisationFromName() {
        assertEquals("Success", run("{MODULE_NAME: 'CustomerManagement', OPERATION: 1, ROW_DETAILS: {CUSTOMER_NAME: 'Initech',"
                + " CUSTOMER_EMAIL: 'it+ops@initech.test', CUSTOMER_LOGO: '" + LOGO + "'}}"));
        Map<String, String> add = params("ADD_CUSTOMER");
        assertEquals(List.of("ADD_CUSTOMER"), apis());
        assertEquals("Initech", add.get("CustomerName"));
        assertEquals("Initech", add.get("Organisation"));
        assertEquals("it+ops@initech.test", add.get("ContactEmail"));
        assertEquals("-1", add.get("selCustomerID"));
        assertTrue(add.get("repImgForUpload").endsWith("-rebrand-logo.png (10 bytes)"));
        assertEquals(List.of(".gitkeep"), List.of(new File("../temp").list()));
    }

    @Test
    void updatesKnownCustomerOverProductValuesWithDefaultLogo() {
        assertEquals("Success", run("{MODULE_NAME: 'CustomerManagement', OPERATION: 2, ROW_DETAILS: {CUSTOMER_NAME: 'Acme Ltd',"
                + " CUSTOMER_EMAIL: 'it@acme.test', RESET_CUSTOMER_LOGO: true}, OLD_ROW_DETAILS: {CUSTOMER_NAME: 'Acme'}}"));
        assertEquals(List.of("GET_CUSTOMER_INFO", "UPDATE_CUSTOMER"), apis());
        Map<String, String> update = params("UPDATE_CUSTOMER");
        assertEquals("11", update.get("selCustomerID"));
        assertEquals("Acme Ltd", update.get("CustomerName"));
        assertEquals("it@acme.test", update.get("ContactEmail"));
        assertEquals("Acme Corporation", update.get("Organisation"));
        assertEquals("Ann Lee", update.get("ContactPerson"));
        assertTrue(update.get("repImgForUpload").endsWith("-rebrand-logo.png (43 bytes)"));
        server.setReply("GET_CUSTOMER_INFO", "[]");
        assertEquals("Failed", run("{MODULE_NAME: 'CustomerManagement', OPERATION: 2, ROW_DETAILS: {CUSTOMER_NAME: 'Acme'}}"));
    }

    @Test
    void failsCustomerSyncOnErrorReply() {
        server.setReply("ADD_CUSTOMER", new JSONObject().put("error", "denied"));
        assertEquals("Failed", run("{MODULE_NAME: 'CustomerManagement', OPERATION: 1, ROW_DETAILS: {CUSTOMER_NAME: 'Hooli'}}"));
    }

    @Test
    void updatesCustomerAddress() {
        assertEquals("Success", run("{MODULE_NAME: 'CustomerAddress', OPERATION: 2, ROW_DETAILS: {CUSTOMER_NAME: 'Acme', ACCOUNT_HEAD_NAME: 'Ann Park'}}"));
        assertEquals(List.of("GET_CUSTOMER_INFO", "UPDATE_CUSTOMER"), apis());
        Map<String, String> update = params("UPDATE_CUSTOMER");
        assertEquals("Ann Park", update.get("ContactPerson"));
        assertEquals("Acme Corporation", update.get("Organisation"));
        assertEquals("11", update.get("selCustomerID"));
        assertEquals("Failed", run("{MODULE_NAME: 'CustomerAddress', OPERATION: 2, ROW_DETAILS: {CUSTOMER_NAME: 'Hooli'}}"));
    }

    @Test
    void addsNewAndUpdatesKnownRemoteOffice() {
        assertEquals("Success", run("{MODULE_NAME: 'RemoteOfficeProductMapping', OPERATION: 1, ROW_DETAILS: {PRODUCT_NAME: 'OpManager',"
                + " CUSTOMER_NAME: 'Acme', REMOTE_OFFICE_NAME: 'Mumbai', PROXY_HOST: 'proxy.test'}}"));
        assertEquals("Success", run("{MODULE_NAME: 'RemoteOfficeInfo', OPERATION: 2, ROW_DETAILS: {PRODUCT_NAME: 'OpManager',"
                + " CUSTOMER_NAME: 'Globex', REMOTE_OFFICE_NAME: 'Oslo North'}, OLD_ROW_DETAILS: {REMOTE_OFFICE_NAME: 'Oslo'}}"));
        assertEquals(List.of("ADD_REMOTE_OFFICE", "UPDATE_REMOTE_OFFICE"), apis());
        Map<String, String> add = params("ADD_REMOTE_OFFICE");
        assertEquals("Mumbai", add.get("probeName"));
        assertEquals("11", add.get("CustomerID"));
        assertEquals("false", add.get("proxyEnabled"));
        assertFalse(add.containsKey("proxyHost"));
        Map<String, String> update = params("UPDATE_REMOTE_OFFICE");
        assertEquals("globex-oslo-probe", update.get("probeName"));
        assertEquals("Oslo North", update.get("displayName"));
        assertEquals("bob@globex.test", update.get("contactEmail"));
        SyncHost.loadTables(new JSONObject("{CustomerInfo: [{CUSTOMERID: 14, CUSTOMERNAME: 'Umbrella'}],"
                + " ProbeDetails: [{PROBE_NAME: 'umbrella-rome-probe', DISPLAY_NAME: 'Rome', CUSTOMER_ID: 14}]}"));
        assertEquals("Success", run("{MODULE_NAME: 'RemoteOfficeInfo', OPERATION: 2, ROW_DETAILS: {PRODUCT_NAME: 'OpManager',"
                + " CUSTOMER_NAME: 'Umbrella', REMOTE_OFFICE_NAME: 'Rome'}, OLD_ROW_DETAILS: {REMOTE_OFFICE_NAME: 'Rome'}}"));
        assertEquals("", server.getCalls().get(2).params().get("contactPerson"));
    }

    @Test
    void deletesRemoteOfficeProbe() {
        assertEquals("Success", run("{MODULE_NAME: 'RemoteOfficeProductMapping', OPERATION: 3, ROW_DETAILS: {PRODUCT_NAME: 'OpManager',"
                + " CUSTOMER_NAME: 'Acme', REMOTE_OFFICE_NAME: 'Pune'}}"));
        assertEquals(List.of("DELETE_REMOTE_OFFICE"), apis());
        assertEquals("acme-pune-probe", params("DELETE_REMOTE_OFFICE").get("probeName"));
        assertEquals("11", params("DELETE_REMOTE_OFFICE").get("selCustomerID"));
        assertEquals("Failed", run("{MODULE_NAME: 'RemoteOfficeInfo', OPERATION: 3, ROW_DETAILS: {CUSTOMER_NAME: 'Hooli', REMOTE_OFFICE_NAME: 'Pune'}}"));
    }

    @Test
    void remoteOfficeRulesOnProductProxyAndMissingProbe() {
        assertEquals("Success", run("{MODULE_NAME: 'RemoteOfficeProxyDetails', OPERATION: 2, ROW_DETAILS: {PRODUCT_NAME: 'Other',"
                + " CUSTOMER_NAME: 'Acme', REMOTE_OFFICE_NAME: 'Delhi'}}"));
        assertEquals("Success", run("{MODULE_NAME: 'RemoteOfficeInfo', OPERATION: 3, ROW_DETAILS: {CUSTOMER_NAME: 'Globex', REMOTE_OFFICE_NAME: 'Bergen'}}"));
        assertEquals(List.of(), apis());
        run("{MODULE_NAME: 'RemoteOfficeProxyDetails', OPERATION: 2, ROW_DETAILS: {PRODUCT_NAME: 'opmanager', CUSTOMER_NAME: 'Acme',"
                + " REMOTE_OFFICE_NAME: 'Delhi', IS_PROXY_ENABLED: 'true', PROXY_HOST: 'proxy.test', PROXY_PORT: 3128}}");
        assertEquals("proxy.test", params("ADD_REMOTE_OFFICE").get("proxyHost"));
        assertEquals("3128", params("ADD_REMOTE_OFFICE").get("proxyPort"));
    }

    @Test
    void savesPasswordPolicyWithRowRules() {
        assertEquals("Success", run("{MODULE_NAME: 'AaaPasswordRule', OPERATION: 2, ROW_DETAILS: {MIN_LENGTH: 12, ALLOWED_BADLOGIN: 4, UPDATE_INTERVAL: 15}}"));
        assertEquals(List.of("GET_PWD_POLICY", "SAVE_PWD_POLICY"), apis());
        Map<String, String> save = params("SAVE_PWD_POLICY");
        assertEquals("12", save.get("minLength"));
        assertEquals("4", save.get("badAttempt"));
        assertEquals("15", save.get("lockPeriod"));
        assertEquals("true", save.get("loginRestriction"));
    }

    @Test
    void passwordPolicyRulesForNoLimitsAndMissingRules() {
        run("{MODULE_NAME: 'AaaAccAdminProfile', OPERATION: 2, ROW_DETAILS: {ALLOWED_BADLOGIN: -1, NUMOF_OLDPASSWD: -1}}");
        Map<String, String> save = params("SAVE_PWD_POLICY");
        assertEquals("false", save.get("loginRestriction"));
        assertFalse(save.containsKey("badAttempt"));
        assertFalse(save.containsKey("lockPeriod"));
        assertEquals("0", save.get("preventReuseFor"));
        assertEquals("8", save.get("minLength"));
    }

    @Test
    void addsAndDeletesUsers() {
        assertEquals("Success", run("{MODULE_NAME: 'UserManagement', OPERATION: 1, ROW_DETAILS: {NAME: 'mark', CUSTOMERS: 'Acme,Globex',"
                + " UM_ROLE_NAME: 'Operator', EMAILID: 'mark@msp.test', LANDLINE: '555'}}"));
        assertEquals("Success", run("{MODULE_NAME: 'DeleteUser', OPERATION: 3, ROW_DETAILS: {NAME: 'jane'}}"));
        assertEquals(List.of("LIST_CUSTOMERS", "ADD_USER", "GET_USERS", "DELETE_USER"), apis());
        Map<String, String> add = params("ADD_USER");
        assertEquals("mark", add.get("userName"));
        assertEquals("11,12", add.get("customerList"));
        assertEquals("2", add.get("privilege"));
        assertEquals("mark@msp.test", add.get("emailId"));
        assertEquals("5", params("DELETE_USER").get("userId"));
    }

    @Test
    void userRulesForAllCustomersReadOnlyRoleAndUnknownUser() {
        assertEquals("Success", run("{MODULE_NAME: 'UserEmail', OPERATION: 2, ROW_DETAILS: {NAME: 'jane', CUSTOMERS: '-1',"
                + " UM_ROLE_NAME: 'RMMReadOnlyTechnician', EMAILID: 'jane@msp.test', LANDLINE: ''}}"));
        assertEquals(List.of("GET_ROLE_PERMISSIONS", "CREATE_ROLE", "UPDATE_USER"), apis());
        JSONArray readOnly = new JSONArray("[{modules: [{accessMap: [{name: 'read', isChecked: true}, {name: 'write', isChecked: false}],"
                + " subModules: [{accessMap: [{name: 'read', isChecked: true}, {name: 'delete', isChecked: false}]}]},"
                + " {accessMap: [{name: 'read', isChecked: true}, {name: 'clear', isChecked: false}]}]},"
                + " {modules: [{accessMap: [{name: 'read', isChecked: true}, {name: 'write', isChecked: false}]}]}]");
        assertTrue(readOnly.similar(new JSONArray(params("CREATE_ROLE").get("permissions"))));
        Object roleId = row("AaaRole", "NAME", "RMMReadOnlyTechnician").get("ROLE_ID");
        assertEquals(String.valueOf(roleId), params("UPDATE_USER").get("privilege"));
        assertEquals("-1", params("UPDATE_USER").get("customerList"));
        assertEquals("Failed", run("{MODULE_NAME: 'DeleteUser', OPERATION: 3, ROW_DETAILS: {NAME: 'nobody'}}"));
        assertFalse(apis().contains("DELETE_USER"));
    }

    @Test
    void storesSyncedPasswordHash() {
        assertEquals("Success", run("{MODULE_NAME: 'PasswordManagement', OPERATION: 2, ROW_DETAILS: {NAME: 'jane', PASSWORD: 'new-hash',"
                + " SALT: 'new-salt', CREATEDTIME: '1765500000000'}}"));
        Row password = row("AaaPassword", "PASSWORD_ID", 5L);
        assertEquals("new-hash", password.get("PASSWORD"));
        assertEquals("new-salt", password.get("SALT"));
        assertEquals(1765500000000L, password.get("CREATEDTIME"));
        assertEquals("admin-hash", row("AaaPassword", "PASSWORD_ID", 1L).get("PASSWORD"));
    }

    @Test
    void savesNatSettings() {
        assertEquals("Success", run("{MODULE_NAME: 'NatSettings', OPERATION: 2, ROW_DETAILS: {NAT_ADDRESS: 'nat.test', MONITORING_PORT: '8443'}}"));
        assertEquals(Map.of("selCustomerID", "-1", "natname", "nat.test", "natport", "8443", "natprotocol", "https"), params("SAVE_NAT_SETTINGS"));
    }

    @Test
    void insertsThenUpdatesBuildNumber() {
        run("{MODULE_NAME: 'RMMBuildHistory', OPERATION: 1, ROW_DETAILS: {PARAM_NAME: 'DC_RMM_FW_BUILDNUMBER', PARAM_VALUE: '130001', MODIFIED_TIME: '1'}}");
        assertEquals("130001", row("RMMPARAMS", "PARAM_NAME", "DC_RMM_FW_BUILDNUMBER").get("PARAM_VALUE"));
        run("{MODULE_NAME: 'RMMBuildHistory', OPERATION: 2, ROW_DETAILS: {PARAM_NAME: 'DC_RMM_FW_BUILDNUMBER', PARAM_VALUE: '130002', MODIFIED_TIME: '2'}}");
        assertEquals(1, count("RMMPARAMS", "PARAM_NAME", "DC_RMM_FW_BUILDNUMBER"));
        assertEquals("130002", row("RMMPARAMS", "PARAM_NAME", "DC_RMM_FW_BUILDNUMBER").get("PARAM_VALUE"));
        assertEquals("2", row("RMMPARAMS", "PARAM_NAME", "DC_RMM_FW_BUILDNUMBER").get("MODIFIED_TIME"));
    }

    @Test
    void updatesPersonalizationAndUserLanguage() {
        run("{MODULE_NAME: 'UserPersonalization', OPERATION: 2, ROW_DETAILS: {LANGUAGE_SELECTED: 'en_US', SESSION_TIMEOUT: 30}}");
        assertEquals("Success", run("{MODULE_NAME: 'LanguageSettings', OPERATION: 2, ROW_DETAILS: {USER_NAME: 'admin', LANGUAGE_SELECTED: 'de_DE',"
                + " EVENT_USER: 'admin', EVENT_USER_DOMAIN: 'local'}}"));
        assertEquals(Map.of("selCustomerID", "-1", "languageSelected", "en_US", "sessiontimeout", "30"), params("UPDATE_PERSONALIZE"));
        assertEquals(Map.of("selCustomerID", "-1", "languageSelected", "de_DE", "userId", "1"), params("UPDATE_LANGUAGE"));
    }

    @Test
    void validatesThenSavesSdpMappingAndResets() {
        server.setReply("VALIDATE_SDP_MSP", new JSONObject("{SDPAccountsData: [{accountName: 'Globex', accountId: '7002', sites: [{siteName: 'Oslo', siteId: '83'}]}],"
                + " OPMCustomerData: [{customerName: 'Globex', customerId: '12', probes: [{probeDisplayName: 'Oslo', probeId: '302'}]}]}"));
        run("{MODULE_NAME: 'SDPIntegration', OPERATION: 1, ROW_DETAILS: {SERVER: 'localhost', PORT: '8080', PROTOCOL: 'https', AUTH_KEY: 'key',"
                + " ticketType: 'Incident', AutoSync: 'true'}}");
        run("{MODULE_NAME: 'ResetSDPIntegration', OPERATION: 3, ROW_DETAILS: {}}");
        assertEquals(List.of("VALIDATE_SDP_MSP", "SAVE_SDP_SETTINGS", "RESET_SDP_SETTINGS"), apis());
        Map<String, String> save = params("SAVE_SDP_SETTINGS");
        assertEquals("key", save.get("TechnicianKey"));
        assertEquals("Incident", save.get("ticketType"));
        assertTrue(new JSONArray("[{customerId: '12', accountId: '7002', accountName: 'Globex', probeSiteMapping: [{siteId: '83', siteName: 'Oslo', probeId: '302'}]}]")
                .similar(new JSONArray(save.get("customerAccountMapping"))));
        assertEquals("SDPMSPRESTAPI", params("RESET_SDP_SETTINGS").get("productName"));
    }

    @Test
    void sdpMappingRulesAndValidationError() {
        run("{MODULE_NAME: 'SDPIntegration', OPERATION: 1, ROW_DETAILS: {SERVER: 'localhost', PORT: '8080', PROTOCOL: 'https', AUTH_KEY: 'bad',"
                + " ticketType: 'Incident', AutoSync: 'true'}}");
        assertEquals(List.of("VALIDATE_SDP_MSP"), apis());
        run("{MODULE_NAME: 'SyncSDPSettings', OPERATION: 2, ROW_DETAILS: {ticketType: 'Incident', AutoSync: 'false'}}");
        assertEquals(List.of("VALIDATE_SDP_MSP", "GET_SDP_SETTINGS", "SAVE_SDP_SETTINGS"), apis());
        Map<String, String> save = params("SAVE_SDP_SETTINGS");
        assertEquals("localhost", save.get("host"));
        assertTrue(new JSONArray("[{customerId: '11', accountId: '7001', accountName: 'ACME', probeSiteMapping: [{siteId: '81', siteName: 'pune', probeId: '301'}]}]")
                .similar(new JSONArray(save.get("customerAccountMapping"))));
    }

    @Test
    void rebrandsWithUploadedLogo() {
        run("{MODULE_NAME: 'RebrandWebConsoleLogo', OPERATION: 2, ROW_DETAILS: {REBRANDED_LOGO: '" + LOGO + "'}}");
        Map<String, String> rebrand = params("REBRAND");
        assertEquals("rebrand-logo.png (10 bytes)", rebrand.get("repImgForUpload"));
        assertEquals("false", rebrand.get("restoreDefault"));
        assertEquals("RMM Central", rebrand.get("productName"));
    }

    @Test
    void enablesOrExpiresDefaultAdmin() {
        assertEquals("Success", run("{MODULE_NAME: 'DefaultAdminStatus', OPERATION: 2, ROW_DETAILS: {STATUS: 'ACTIVE'}}"));
        assertEquals(List.of("ENABLE_DEFAULT_ADMIN"), apis());
        assertEquals("Success", run("{MODULE_NAME: 'DefaultAdminStatus', OPERATION: 2, ROW_DETAILS: {STATUS: 'DISABLED', NAME: 'admin'}}"));
        assertEquals("EXPIRED", row("AaaAccountStatus", "ACCOUNT_ID", 1L).get("STATUS"));
        assertEquals("ACTIVE", row("AaaAccountStatus", "ACCOUNT_ID", 5L).get("STATUS"));
    }

    @Test
    void baseExecutorAppliesOtherModules() {
        run("{MODULE_NAME: 'ADSProductAPIS', OPERATION: 1, ROW_DETAILS: {API_ID: 903, API_NAME: 'GET_LINKS'}}");
        run("{MODULE_NAME: 'ADSProductAPIS', OPERATION: 2, ROW_DETAILS: {API_ID: 903, API_NAME: 'GET_LINK_LIST'}, OLD_ROW_DETAILS: {API_ID: 903}}");
        assertEquals(1, count("ADSProductAPIS", "API_ID", 903));
        assertEquals("GET_LINK_LIST", row("ADSProductAPIS", "API_ID", 903).get("API_NAME"));
        run("{MODULE_NAME: 'ADSProductAPIS', OPERATION: 3, ROW_DETAILS: {API_ID: 903, API_NAME: 'GET_LINK_LIST'}}");
        assertEquals(0, count("ADSProductAPIS", "API_ID", 903));
        assertEquals("Failed", run("{MODULE_NAME: 'MailServerSettings', OPERATION: 1, ROW_DETAILS: {SERVER: 'mail.test'}}"));
    }

    @Test
    void publishesRowsOfEveryModuleAndOurBuildNumber() throws Exception {
        OpMPublisherImpl publisher = new OpMPublisherImpl();
        publisher.addRow(SyncHost.toRow("CustomerInfo", new JSONObject("{CUSTOMERID: 13, CUSTOMERNAME: 'Initech'}")));
        publisher.addRow(SyncHost.toRow("CustomerInfo", new JSONObject("{CUSTOMERID: 12, CUSTOMERNAME: 'Globex'}")), List.of("CUSTOMERNAME"));
        publisher.addRow(SyncHost.toRow("RMMPARAMS", new JSONObject("{PARAM_NAME: 'opmanager_rmm_fw_buildnumber', PARAM_VALUE: '7'}")),
                List.of("PARAM_NAME", "PARAM_VALUE"));
        assertTrue(new JSONArray("[{MODULE_NAME: 'CustomerManagement', OPERATION: 1, ROW_DETAILS: {CUSTOMERID: 13, CUSTOMERNAME: 'Initech'}},"
                + " {MODULE_NAME: 'CustomerManagement', OPERATION: 1, ROW_DETAILS: {CUSTOMERNAME: 'Globex'}},"
                + " {MODULE_NAME: 'RMMBuildHistory', OPERATION: 1, ROW_DETAILS: {PARAM_NAME: 'opmanager_rmm_fw_buildnumber', PARAM_VALUE: '7'}}]")
                .similar(new JSONArray(publisher.getPublishedRows())));
    }

    @Test
    void skipsOtherBuildHistoryParameters() throws Exception {
        OpMPublisherImpl publisher = new OpMPublisherImpl();
        publisher.addRow(SyncHost.toRow("RMMPARAMS", new JSONObject("{PARAM_NAME: 'DC_RMM_FW_BUILDNUMBER', PARAM_VALUE: '7'}")), List.of("PARAM_NAME"));
        assertEquals(List.of(), publisher.getPublishedRows());
    }

    @Test
    void readsCustomerInfoOrNull() throws Exception {
        Properties eventProperties = new Properties();
        eventProperties.put("EVENT_USER", "admin");
        assertEquals("Acme Corporation", OpmUtil.getCustomerInfo(11L, eventProperties).getString("Organisation"));
        assertEquals(Map.of("EVENT_USER", "admin", "selCustomerID", "11", "CustomerID", "11"), params("GET_CUSTOMER_INFO"));
        assertEquals(1, eventProperties.size());
        server.setReply("GET_CUSTOMER_INFO", "[]");
        assertNull(OpmUtil.getCustomerInfo(11L, eventProperties));
    }
}
