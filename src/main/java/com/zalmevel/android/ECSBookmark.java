/*
 * A serializable bookmark record with nine public string fields, all starting as empty strings.
 * Its equals overload decides whether two bookmarks refer to the same page. It compares only title
 * and fromViewController, plus a match on either filename or address.
 */
package com.zalmevel.android;

import java.io.Serializable;

class ECSBookmark implements Serializable {
    public String title = "";
    public String fromViewController = "";
    public String address = "";
    public String filename = "";
    public String icon = "";
    public String subtitle = "";
    public String breadcrumbs = "";
    public String content = "";
    public String customName = "";

    /**
     * This overloads rather than overrides Object.equals, so it runs only when the argument's
     * static type is ECSBookmark. newBookmark must be non-null. The method first replaces null
     * fields on this object with "", which changes its state. Subtitle, breadcrumbs, content,
     * customName and icon are never compared. For example, equal titles and controllers with
     * different filenames still match when both addresses are "".
     */
    public Boolean equals(ECSBookmark newBookmark) {


        if (this.title == null) {
            this.title = "";
        }

        if (this.fromViewController == null) {
            this.fromViewController = "";
        }

        if (this.address == null) {
            this.address = "";
        }

        if (this.filename == null) {
            this.filename = "";
        }

        if (this.icon == null) {
            this.icon = "";
        }

        if ((this.title.equals(newBookmark.title)) && (this.fromViewController.equals(newBookmark.fromViewController))
                && ((this.filename.equals(newBookmark.filename)) || (this.address.equals(newBookmark.address)))) {
            return true;
        } else {
            return false;
        }
    }


}
