/*
 * A user record of id, birth date, display name and an untyped avatar, with copying and equality
 * defined over those fields. Getters named Safe return an empty string instead of null.
 */
package com.ea.gp.thesims4companion.models;

import android.text.TextUtils;

public class EAUser  implements Cloneable, IModel{
    private String userId = null;
    private String birthDate = null;
    private String displayName = null;
    private Object userAvatar = null;

    /**
     * Shallow copy: both users share the same strings and the same avatar object.
     */
    public Object clone(){
        EAUser newObj = new EAUser();
        newObj.userId = this.userId;
        newObj.birthDate = this.birthDate;
        newObj.displayName = this.displayName;
        newObj.userAvatar = this.userAvatar;
        return newObj;
    }


    @Override
    public boolean equals(Object bObj){
        boolean result = false;

        if(bObj != null && bObj instanceof EAUser){
            EAUser bUser = (EAUser)bObj;

            if((TextUtils.equals(this.userId, bUser.userId)
                    && TextUtils.equals(this.birthDate, bUser.birthDate)
                    && TextUtils.equals(this.displayName, bUser.displayName)
            )){
                result = true;
            }
        }

        return  result;
    }

    public String getUserId(){
        return userId;
    }

    public String getSafeUserId(){
        return userId != null ? userId : "";
    }


    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getBirthDate(){
        return birthDate;
    }

    public String getSafeBirthDate(){
        return birthDate != null ? birthDate : "";
    }

    public void setBirthDate(String birthDate){
        this.birthDate = birthDate;
    }

    public String getDisplayName(){
        return displayName;
    }

    public String getSafeDisplayName(){
        return displayName != null ? displayName : "";
    }

    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }

    public Object getUserAvatar(){
        return userAvatar;
    }

    public void setUserAvatar(Object userAvatar){
        this.userAvatar = userAvatar;
    }

    /**
     * Birth date is not required, so a user with an id and a display name but no birth date is
     * valid.
     */
    public boolean isValid(){
        return this.displayName != null && this.userId != null;
    }
}
