/*
 * A plain holder for a user's id, icon URL and display name.
 */
package com.github.lanmetor.justdoit.model.pojo;

public class UserInfoDo {

    public String userId;
    public String iconUrl;
    public String name;

}
