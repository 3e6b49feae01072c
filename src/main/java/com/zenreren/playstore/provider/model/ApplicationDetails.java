/*
 * Describes one application and can be built from four sources: a database cursor row, a store
 * JSON object, an Aptoide Ad or an Aptoide App. Every constructor except the cursor one sets each
 * field explicitly, using empty strings, "0" or 0 where the source has no value. getContentValues
 * writes the fields back under the same column names the cursor constructor reads, though it skips
 * a few of them. Identity is the item id plus the source, compared ignoring case in both equals
 * and hashCode. getFormattedSize turns a byte count into a whole-megabyte label for display.
 */
package com.zenreren.playstore.provider.model;

import android.content.ContentValues;
import android.database.Cursor;

import cm.aptoide.pt.aptoidesdk.Ad;
import cm.aptoide.pt.aptoidesdk.entities.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all the details for an application.
 */
public class ApplicationDetails implements Serializable {

    /**
     * Java serialization checks this value, so changing it makes previously serialized instances
     * fail to deserialize.
     */
    static final         long                    serialVersionUID = 4545467122248580041L;
    long   id;
    String itemId;
    String itemName;
    String itemIconUrl;
    String categoryId;
    String categoryName;
    String developer;
    String developerEmail;
    String developerWebsite;
    String description;
    String shortDescription;
    String whatsNew;
    String version;
    String versionCode;
    String packageName;
    String appType;
    String price;
    String downloadCount;
    String expiryTime;
    String rank;
    String privacy;
    String applicationClass;
    float  averageRating;
    float  userRating;
    String promo;
    String source;
    /**
     * Only the cursor constructor reads a real value; every other constructor sets 0.
     */
    int    insertOrder;
    /**
     * Apk file size
     */
    String apkSize;
    /**
     * Starts as an empty list; only the JSON constructor replaces it, and only when the object has
     * a "screens" array.
     */
    ArrayList<ApplicationScreenshot> screenshots = new ArrayList<ApplicationScreenshot>();
    boolean hasUserPaid;
    boolean silent;
    String  videoURL;
    /**
     * Starts as -2 and changes only through setVersionInstalled; nothing in this class reads it.
     */
    int     versionInstalled = -2;
    /**
     * Starts as -1 until setQueueStep is called.
     */
    int     queueStep        = -1;

    public ApplicationDetails() {
    }

    /**
     * Reads each field by column name, so the cursor's projection must include every column named
     * below. Booleans are stored as integers, and any value above 0 counts as true. The cursor
     * must already be positioned on a row.
     */
    public ApplicationDetails(Cursor item) {
        setId(item.getLong(item.getColumnIndex("_id")));
        setItemId(item.getString(item.getColumnIndex("item_id")));
        setItemIconUrl(item.getString(item.getColumnIndex("item_icon")));
        setCategoryId(item.getString(item.getColumnIndex("category_id")));
        setItemName(item.getString(item.getColumnIndex("item_name")));
        setCategoryName(item.getString(item.getColumnIndex("category_name")));
        setDeveloper(item.getString(item.getColumnIndex("developer")));

        setShortDescription(item.getString(item.getColumnIndex("description_short")));
        setDescription(item.getString(item.getColumnIndex("description")));
        setDeveloperEmail(item.getString(item.getColumnIndex("developer_email")));
        setDeveloperWebsite(item.getString(item.getColumnIndex("developer_website")));

        setAverageRating(item.getFloat(item.getColumnIndex("average_rating")));
        setUserRating(item.getFloat(item.getColumnIndex("user_rating")));

        setPrice(item.getString(item.getColumnIndex("price")));
        setDownloadCount(item.getString(item.getColumnIndex("download_count")));

        setApkSize(item.getString(item.getColumnIndex("apk_size")));

        // Any positive integer means silent; 0 or a negative value means not silent.
        setSilent((item.getInt(item.getColumnIndex("silent")) > 0));

        setWhatsNew(item.getString(item.getColumnIndex("whats_new")));
        setVersion(item.getString(item.getColumnIndex("version")));
        setVersionCode(item.getString(item.getColumnIndex("version_code")));
        setPackageName(item.getString(item.getColumnIndex("package_name")));
        setAppType(item.getString(item.getColumnIndex("app_type")));
        setHasUserPaid((item.getInt(item.getColumnIndex("has_user_paid")) > 0));
        setInsertOrder(item.getInt(item.getColumnIndex("insert_order")));

        setRank(item.getString(item.getColumnIndex("rank")));
        setApplicationClass(item.getString(item.getColumnIndex("class")));
        setPrivacy(item.getString(item.getColumnIndex("privacy")));
        setPromo(item.getString(item.getColumnIndex("promo")));

        setSource(item.getString(item.getColumnIndex("source")));
        setVideoURL(item.getString(item.getColumnIndex("video_url")));
        setExpiryTime(item.getString(item.getColumnIndex("expiry_time")));

    }

    public ApplicationDetails(JSONObject item,
                              String baseUrlForImages)
            throws JSONException {
        // The keys "seq_id", "icon" and "title" are required, and getString throws JSONException
        // if any is missing. Every other key falls back to a default.
        setItemId(item.getString("seq_id"));
        String iconUrl = item.getString("icon");

        if (iconUrl.contains("http://") || iconUrl.contains("https://")) {
            setItemIconUrl(iconUrl);
        } else {
            setItemIconUrl(baseUrlForImages + "/" + iconUrl);
        }

        // The category may be absent
        if (item.has("category")) {
            setCategoryId(item.getJSONObject("category").getString("seq_id"));
            setCategoryName(item.getJSONObject("category").getString("name"));
        } else {
            setCategoryId("");
            setCategoryName("");
        }

        String itemName = item.getString("title");
        while (itemName.contains("\\u202b")) {
            itemName = itemName.replace("\\u202b", "");
        }

        setItemName(itemName);
        setShortDescription(item.has("description_short") ? item.getString("description_short") : "");
        setDescription(item.has("description") ? item.getString("description") : "");
        // The developer name is taken only when "developer" is a JSON object, through
        // name.display; a plain string value gives "".
        setDeveloper(item.has("developer") && item.get("developer") instanceof JSONObject ?
                item.getJSONObject("developer").getJSONObject("name").getString("display") : "");
        setDeveloperEmail(item.has("email") ? item.getString("email") : "");
        setDeveloperWebsite(item.has("website") ? item.getString("website") : "");
        // A missing amount defaults to "0", which isPaid treats as free.
        setPrice(item.has("amount") ? item.getString("amount") : "0");
        setDownloadCount(item.has("downloads") ? item.getString("downloads") : "0");
        // Size, version label and version code all come from the first entry of "versions"; with
        // no entries they default to "", "" and "-1".
        setApkSize(item.has("versions") && item.getJSONArray("versions").length() > 0 ?
                item.getJSONArray("versions").getJSONObject(0).getString("size") : "");
        setSilent(item.has("silent") && item.getBoolean("silent"));
        setWhatsNew(item.has("whats_new") ? item.getString("whats_new") : "");
        setVersion(item.has("versions") && item.getJSONArray("versions").length() > 0 ?
                item.getJSONArray("versions").getJSONObject(0).getString("label") : "");
        setVersionCode(item.has("versions") && item.getJSONArray("versions").length() > 0 ?
                item.getJSONArray("versions").getJSONObject(0).getString("version") : "-1");
        setPackageName(item.has("package") ? item.getString("package") : "");
        // appType and expiryTime get the literal "filler" for store items.
        setAppType("filler");
        setHasUserPaid(item.has("has_paid") ? item.getBoolean("has_paid") : false);
        setExpiryTime("filler");
        setInsertOrder(0);
        setRank(item.has("rank") ? item.getString("rank") : "");
        setApplicationClass(item.has("class") ? item.getString("class") : "");
        setPrivacy(item.has("privacy") ? item.getString("privacy") : "");
        // The boolean promo flag is stored as the string "1" or "0".
        setPromo(item.has("promo") && item.getBoolean("promo") ? "1" : "0");
        setAverageRating(item.has("app_rating") ? (float) item.getDouble("app_rating") : 0);
        setUserRating(item.has("user_rating") ? (float) item.getDouble("user_rating") : 0);
        // When "source" is absent the source defaults to "indus", and equals and hashCode use that
        // value.
        setSource(item.has("source") ? item.getString("source") : "indus");
        setVideoURL(item.has("preview") ? item.getString("preview") : "");

        // This must run after setItemId and setSource, because each screenshot copies itemId and
        // source from the fields. Screenshot paths are always joined to the base, unlike the icon,
        // which may already be absolute.
        if (item.has("screens")) {
            JSONArray screenshotList = item.getJSONArray("screens");
            int screenshotCount = screenshotList.length();

            screenshots = new ArrayList<ApplicationScreenshot>(screenshotCount);
            for (int screenshotPos = 0; screenshotPos < screenshotCount; screenshotPos++) {
                screenshots.add(new ApplicationScreenshot(itemId,
                        source,
                        baseUrlForImages + "/" + screenshotList.getString(screenshotPos)));
            }
        }
    }

    /**
     * Constructor used for Aptoide ads
     *
     * @param item Ad object
     */
    public ApplicationDetails(Ad item) {
        // The ad supplies only an id, icon, name, description, size, version and package; every
        // other field gets "", "0", 0 or false. Note that downloadCount is "" here but "0" in the
        // JSON constructor.
        setItemId(String.valueOf(item.getAppId()));
        setItemIconUrl(item.getIconThumbnailPath());
        setCategoryId("");
        setCategoryName("");
        setItemName(item.getName());
        setShortDescription("");
        setDescription(item.getDescription());
        setDeveloper("");
        setDeveloperEmail("");
        setDeveloperWebsite("");
        setPrice("0");
        setDownloadCount("");
        // The numeric size becomes its decimal string, which getFormattedSize can parse again.
        setApkSize(String.valueOf(item.getSize()));
        setSilent(false);
        setWhatsNew("");
        setVersion(item.getVername());
        setVersionCode(String.valueOf(item.getVercode()));
        setPackageName(item.getPackageName());
        setAppType("");
        setHasUserPaid(false);
        setExpiryTime("filler");
        setInsertOrder(0);
        setRank("");
        setApplicationClass("");
        setPrivacy("");
        setPromo("0");
        setAverageRating(0);
        setUserRating(0);
        setVideoURL("");
        // The store "selberio" maps to "aptoide", and any other store maps to "aptoide-" plus its
        // name, e.g. "foo" gives "aptoide-foo". A null store throws NullPointerException.
        setSource(item.getStore().equals("selberio") ? "aptoide" : "aptoide-" + item.getStore());
    }

    /**
     * Mirrors the Ad constructor, except the description comes from the app's media and the
     * developer name, email and website come from its developer object.
     */
    public ApplicationDetails(App item) {
        setItemId(String.valueOf(item.getId()));
        setItemIconUrl(item.getIconThumbnailPath());
        setCategoryId("");
        setCategoryName("");
        setItemName(item.getName());
        setShortDescription("");
        setDescription(item.getMedia().getDescription());
        setDeveloper(item.getDeveloper().getName());
        setDeveloperEmail(item.getDeveloper().getEmail());
        setDeveloperWebsite(item.getDeveloper().getWebsite());
        setPrice("0");
        setDownloadCount("");
        setApkSize(String.valueOf(item.getFile().getSize()));
        setSilent(false);
        setWhatsNew("");
        setVersion(item.getVername());
        setVersionCode(String.valueOf(item.getVercode()));
        setPackageName(item.getPackageName());
        setAppType("");
        setHasUserPaid(false);
        setExpiryTime("filler");
        setInsertOrder(0);
        setRank("");
        setApplicationClass("");
        setPrivacy("");
        setPromo("0");
        setAverageRating(0);
        setUserRating(0);
        setVideoURL("");
        // Uses the same "selberio" mapping as the Ad constructor, but applied to the store's name.
        setSource(item.getStore().getName().equals("selberio") ? "aptoide" : "aptoide-" + item.getStore().getName());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemIconUrl() {
        return itemIconUrl;
    }

    public void setItemIconUrl(String url) {
        this.itemIconUrl = url;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDeveloperEmail() {
        return developerEmail;
    }

    public void setDeveloperEmail(String developerEmail) {
        this.developerEmail = developerEmail;
    }

    public String getDeveloperWebsite() {
        return developerWebsite;
    }

    public void setDeveloperWebsite(String developerWebsite) {
        this.developerWebsite = developerWebsite;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public boolean hasUserPaid() {
        return hasUserPaid;
    }

    public void setHasUserPaid(boolean hasUserPaid) {
        this.hasUserPaid = hasUserPaid;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getInsertOrder() {
        return insertOrder;
    }

    public void setInsertOrder(int insertOrder) {
        this.insertOrder = insertOrder;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getApplicationClass() {
        return applicationClass;
    }

    public void setApplicationClass(String applicationClass) {
        this.applicationClass = applicationClass;
    }

    /**
     * The keys match the columns the cursor constructor reads, except _id, category_name,
     * app_type, insert_order and expiry_time, which are not written here. Boolean values become 1
     * or 0 in SQLite, which the cursor constructor reads back with its > 0 test.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("item_id", getItemId());
        values.put("item_name", getItemName());
        values.put("item_icon", getItemIconUrl());
        values.put("category_id", getCategoryId());
        values.put("developer", getDeveloper());
        values.put("developer_email", getDeveloperEmail());
        values.put("developer_website", getDeveloperWebsite());
        values.put("description_short", getShortDescription());
        values.put("description", getDescription());
        values.put("whats_new", getWhatsNew());
        values.put("version", getVersion());
        values.put("version_code", getVersionCode());
        values.put("package_name", getPackageName());
        values.put("has_user_paid", hasUserPaid());
        values.put("price", getPrice());
        values.put("promo", getPromo());
        values.put("rank", getRank());
        values.put("class", getApplicationClass());
        values.put("privacy", getPrivacy());

        values.put("download_count", getDownloadCount());

        values.put("apk_size", getApkSize());

        values.put("silent", isSilent());

        values.put("average_rating", getAverageRating());
        // A user rating of 0 or less is left out, so an insert uses the column default and an
        // update keeps the stored rating.
        if (getUserRating() > 0) {
            values.put("user_rating", getUserRating());
        }
        values.put("source", getSource());

        values.put("video_url", getVideoURL());
        return values;
    }

    public ArrayList<ApplicationScreenshot> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(ArrayList<ApplicationScreenshot> screenshots) {
        this.screenshots = screenshots;
    }

    /**
     * Only a null price or exactly "0" counts as free; any other string, such as "0.0" or "1.99",
     * counts as paid.
     */
    public boolean isPaid() {
        return (getPrice() != null && !getPrice().equals("0"));
    }

    public int getQueueStep() {
        return queueStep;
    }

    public void setQueueStep(int step) {
        queueStep = step;
    }

    public String getApkSize() {
        return apkSize;
    }

    public String getFormattedApkSize() {
        return getFormattedSize(apkSize);
    }

    public void setApkSize(String byteFilesize) {
        this.apkSize = byteFilesize;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public float getUserRating() {
        return userRating;
    }

    public void setUserRating(float rating) {
        this.userRating = rating;
    }

    public void setVideoURL(String url) {
        videoURL = url;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public int getVersionInstalled() {
        return versionInstalled;
    }

    public void setVersionInstalled(int versionInstalled) {
        this.versionInstalled = versionInstalled;
    }

    /**
     * Takes a byte count as a string. Values above 1048576 are divided by it with integer
     * division, so 5500000 gives "5 MB". Values of 1048576 or less, including 0 and negative
     * numbers, give "1 MB". A null or unparsable input makes parseLong throw, and the catch
     * returns the input unchanged.
     */
    public static String getFormattedSize(String byteFilesize) {
        long fileSize;
        String outputSize = byteFilesize;
        try {
            fileSize = Long.parseLong(byteFilesize);
            if (fileSize > 1048576L) {
                outputSize = (fileSize / 1048576L) + " MB";
            } else {
                outputSize = "1 MB";
            }
        } catch (Exception e) {
            // Exception parsing file size.
        }

        return outputSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Two details are equal when both the item id and the source match ignoring case; all
        // other fields are ignored.
        if (obj instanceof ApplicationDetails) {
            return (((ApplicationDetails) obj).getItemId().equalsIgnoreCase(getItemId()) &&
                    ((ApplicationDetails) obj).getSource().equalsIgnoreCase(getSource()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: item id and source, ignoring case.
        return (getItemId() + "/" + getSource()).toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return "ApplicationDetails(id: " + getItemId() + ", source: " + getSource() + ")";
    }
}
