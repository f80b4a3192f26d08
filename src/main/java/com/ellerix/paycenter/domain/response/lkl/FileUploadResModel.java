/*
 * Holds the result of a file upload: the file id, the file type, the storage path and the storage
 * address. It is a serializable value object with plain void setters. equals, hashCode and
 * toString each walk all four fields in declaration order through the getters, so two uploads with
 * the same four values are equal and share a hash code.
 */
package com.ellerix.paycenter.domain.response.lkl;

import java.io.Serializable;

public class FileUploadResModel implements Serializable {
    private String attFileId; // 文件id
    private String attType; // 文件类型
    private String ossPath; // oss存储路径
    private String ossUrl; // oss地址

    public String getAttFileId() {
        return attFileId;
    }

    public String getAttType() {
        return attType;
    }

    public String getOssPath() {
        return ossPath;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setAttFileId(String attFileId) {
        this.attFileId = attFileId;
    }

    public void setAttType(String attType) {
        this.attType = attType;
    }

    public void setOssPath(String ossPath) {
        this.ossPath = ossPath;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FileUploadResModel)) return false;
        final FileUploadResModel other = (FileUploadResModel) o;
        // Checking other.canEqual(this) keeps equality symmetric, because a subclass that
        // overrides canEqual can reject plain FileUploadResModel instances on either side.
        if (!other.canEqual(this)) return false;
        final Object this$attFileId = this.getAttFileId();
        final Object other$attFileId = other.getAttFileId();
        // Each field is compared null-safely; the method stops at the first field that differs,
        // and all four must match for true.
        if (this$attFileId == null ? other$attFileId != null : !this$attFileId.equals(other$attFileId)) return false;
        final Object this$attType = this.getAttType();
        final Object other$attType = other.getAttType();
        if (this$attType == null ? other$attType != null : !this$attType.equals(other$attType)) return false;
        final Object this$ossPath = this.getOssPath();
        final Object other$ossPath = other.getOssPath();
        if (this$ossPath == null ? other$ossPath != null : !this$ossPath.equals(other$ossPath)) return false;
        final Object this$ossUrl = this.getOssUrl();
        final Object other$ossUrl = other.getOssUrl();
        if (this$ossUrl == null ? other$ossUrl != null : !this$ossUrl.equals(other$ossUrl)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof FileUploadResModel;
    }

    @Override
    public int hashCode() {
        // Each step computes result * 59 + fieldHash, using 43 for a null field; with all four
        // fields null the result runs 1, 102, 6061, 357642, 21100921. Large string hashes can push
        // the product past int range, which wraps silently.
        final int PRIME = 59;
        int result = 1;
        final Object $attFileId = this.getAttFileId();
        result = result * PRIME + ($attFileId == null ? 43 : $attFileId.hashCode());
        final Object $attType = this.getAttType();
        result = result * PRIME + ($attType == null ? 43 : $attType.hashCode());
        final Object $ossPath = this.getOssPath();
        result = result * PRIME + ($ossPath == null ? 43 : $ossPath.hashCode());
        final Object $ossUrl = this.getOssUrl();
        result = result * PRIME + ($ossUrl == null ? 43 : $ossUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // A null field appears as the text null in the output.
        return "FileUploadResModel(attFileId=" + this.getAttFileId() + ", attType=" + this.getAttType() + ", ossPath=" + this.getOssPath() + ", ossUrl=" + this.getOssUrl() + ")";
    }
}
