/*
 * Constant tags naming photo categories: user, activity, activity intro and activity feed.
 */
package com.qiniu.domain;

public interface Source {
    String USER_PHOTO = "user_photo";
    String ACTIVITY_PHOTO = "activity_photo";

    String ACTIVITY_INTRO_PHOTO = "activity_intro_photo";
    

    String ACTIVITY_FEED_PHOTO = "activity_feed_photo";


}
