/*
 * Builds the request parameters for profile edits and parses the reply into a UserWrapper.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

public class EditUser extends Bean implements RequestData{

    @Override
    public Object resolveData(Object nodeList) throws Exception {
        // Parsing is handed to a fresh UserWrapper, and its result is returned as is.
        UserWrapper user=new UserWrapper();
        return user.resolveData(nodeList);
    }

    @Override
    public RequestParams SetParams(RequestParams params, int requestFlag, String... args) throws Exception {
        // args[0] is always the token. Flag 0 expects the last and first name next, and flag 1
        // expects the school id and class ids. Any other flag sends the token alone.
        params.put("token",args[0]);
        if(requestFlag==0){
            params.put("studentLastName",args[1]);//姓
            params.put("studentFirstName",args[2]);//名
        }else if(requestFlag==1){
            params.put("studentSchoolId",args[1]);//学校ID
            params.put("studentTeams",args[2]);//班级Id
        }

        return params;
    }
}
