/*
 * Plain holder for one access-right entry: a business-object id, an access type and a role id,
 * plus an integer position.
 */
package com.torsarel.dtlms.sqlite;

public class AccessRight {

    /**
     * Not set by either constructor, so it stays 0 until setPosition is called.
     */
    int position;

    String boId;
    String accessType;
    String roleId;

    // Empty constructor
    public AccessRight(){

    }
    // constructor
    public AccessRight(String boId, String accessType, String roleId){

        // Values are stored as given, nulls included.
        this.boId = boId;
        this.accessType = accessType;
        this.roleId = roleId;
    }


    // getting and setting
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }


    // setting and getting BoId
    public void setBoId(String boId) {
        this.boId = boId;
    }

    public String getBoId() {
        return this.boId;
    }

    // setting and getting AccessType
    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getAccessType() {
        return this.accessType;
    }

    // setting and getting RoleId
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return this.roleId;
    }


}
