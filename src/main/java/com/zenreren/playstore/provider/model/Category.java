/*
 * Holds a category's id, name and two icon URLs, and can be built from plain values, a store JSON
 * object or a database cursor row. getContentValues writes the same four column names that the
 * cursor constructor reads, so a row saved with it can be loaded back into an equal set of fields.
 */
package com.zenreren.playstore.provider.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object holding all the details for a category.
 *
 */
public class Category implements Serializable {
  String categoryId;
  String categoryName;
  String categoryIconUrl;
  String categorySmallIconUrl;

  public Category() {
  }

  public Category(String categoryId, String categoryName, String categoryIconUrl, String smallIconUrl) {
    this.setCategoryId(categoryId);
    this.setCategoryName(categoryName);
    this.setCategoryIconUrl(categoryIconUrl);
    this.setCategorySmallIconUrl(smallIconUrl);
  }

  /**
   * "seq_id", "name" and "icon" are required, and getString throws JSONException if any is
   * missing. The same icon file name is joined to each base, so bases "big" and "small" with icon
   * "x.png" give "big/x.png" and "small/x.png". The icon is never treated as an absolute URL.
   */
  public Category(JSONObject jsonObject, String baseUrlForIcons, String baseUrlForSmallIcons)
    throws JSONException {
    setCategoryId(jsonObject.getString("seq_id"));
    setCategoryName(jsonObject.getString("name"));
    setCategoryIconUrl(baseUrlForIcons + "/" + jsonObject.getString("icon"));
    setCategorySmallIconUrl(baseUrlForSmallIcons + "/" + jsonObject.getString("icon"));
  }

  /**
   * All four column names must be in the cursor's projection, and they must match the keys used in
   * getContentValues.
   */
  public Category(Cursor category) {
    setCategoryId(
      category.getString(category.getColumnIndex("category_id"))
    );
    setCategoryName(
      category.getString(category.getColumnIndex("category_name"))
    );
    setCategoryIconUrl(
      category.getString(category.getColumnIndex("category_icon_url"))
    );
    setCategorySmallIconUrl(
      category.getString(category.getColumnIndex("category_small_icon_url"))
    );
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

  public String getCategoryIconUrl() {
    return categoryIconUrl;
  }

  public void setCategoryIconUrl(String categoryIconUrl) {
    this.categoryIconUrl = categoryIconUrl;
  }

  public String getCategorySmallIconUrl() {
    return categorySmallIconUrl;
  }

  public void setCategorySmallIconUrl(String categorySmallIcon) {
    this.categorySmallIconUrl = categorySmallIcon;
  }

  /**
   * Writes each field under the column name the cursor constructor reads; null fields are stored
   * as null values.
   */
  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put("category_id", getCategoryId());
    values.put("category_name", getCategoryName());
    values.put("category_icon_url", getCategoryIconUrl());
    values.put("category_small_icon_url", getCategorySmallIconUrl());

    return values;
  }
}
