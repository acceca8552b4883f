/*
 * A serializable record of one theme, merged by id between the server catalog and the local store.
 * The sync fills the catalog fields, and local fields such as downloadState, localPath and
 * syncFlag survive each sync.
 */
package com.torteren.led.call.flash.lightalk.model;

import java.io.Serializable;

/**
 * One call theme or wallpaper: the catalog's fields (kind is "call" or "wallpaper"), the file it
 * downloads to (localPath) and its state: downloadState 1 when downloaded, lockState 1 usable and 0
 * locked until expireTime (ms), goodFlag the list row type (1 more row, 2 and 3 theme cards, 3 one
 * grid column, 4 the placeholder more row), syncFlag 1 until its detail page is viewed and
 * delicacy 1 when the catalog features it.
 */
public class ThemeInfo implements Serializable {

    /**
     * ThemeRepository stores these objects with Java serialization. Changing this value makes an
     * existing themes.dat unreadable, and the stored list then loads as empty.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is the key for both the repository's replace-or-add and the sync's match against
     * stored themes.
     */
    private String id;
    private String title;
    /**
     * TextUtils.equals(kind, "call") splits call themes from wallpapers; any other value, or null,
     * counts as a wallpaper.
     */
    private String kind;
    /**
     * The media type chooses the folder in CallThemeState.dirFor: "gif", "video", or anything else
     * for an image.
     */
    private String mediaType;
    private String mediaUrl;
    private String imageKey;
    private String imageUrl;
    private String iconUrl;
    private String headImage;
    /**
     * The local path is fixed when the sync first stores the theme, even before the file exists,
     * so downloadState and not the path shows whether the file is there.
     */
    private String localPath;
    /**
     * The download state is never taken from the catalog; the sync copies it from the stored
     * theme.
     */
    private int downloadState;
    private int lockState;
    /**
     * The expiry is kept as the catalog's string, in milliseconds, and has to be parsed before it
     * is compared.
     */
    private String expireTime;
    /**
     * The sync always sets 3, and the list code changes it per row.
     */
    private int goodFlag;
    private int offsetX;
    private int syncFlag;
    private String price;
    private int delicacy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getGoodFlag() {
        return goodFlag;
    }

    public void setGoodFlag(int goodFlag) {
        this.goodFlag = goodFlag;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    // the card's new badge: syncFlag, set when the sync first stores the theme
    public int getIsNew() {
        // This returns syncFlag itself, so clearing syncFlag also removes the badge.
        return syncFlag;
    }

    public int getDelicacy() {
        return delicacy;
    }

    public void setDelicacy(int delicacy) {
        this.delicacy = delicacy;
    }

}
