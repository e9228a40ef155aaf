/*
 * Names userName as the only request parameter, for every index, and keeps a salt and login token
 * through plain accessors.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;

public class LoginSalt extends Bean {

    private String salt, login_token;

    /**
     * Returns the same one-element array whatever index is passed.
     */
    @Override
    public String[] GetRequestParamsName(int index) {
        return new String[]{"userName"};
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }
}
