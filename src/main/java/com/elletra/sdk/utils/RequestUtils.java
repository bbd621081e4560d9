/*
 * Builds the parameter maps for the login and create-order requests. Both public builders collect
 * their fields in a child map and pass it to the private builder. That builder serialises the
 * child to JSON with HashmapToJson and sends it as "context", next to access_token and a Unix time
 * in seconds. Login nests one level deeper: uid and session are themselves turned into JSON text
 * under "login_data".
 */
package com.elletra.sdk.utils;

import com.fenletix.config.AppConfig;
import com.fenletix.model.PaymentInfo;
import com.fenletix.sdk.HashmapToJson;

import java.util.HashMap;

public class RequestUtils {

    /**
     * 用户登录   拼装请求参数
     * @param uid
     * @param session
     * @return
     */
    public static HashMap<String,Object> toRequestParams(String uid,String session){
        HashMap<String,Object> map = new HashMap<String,Object>();
        HashMap<String,Object> child = new HashMap<String,Object>();
        map.put("uid", uid);
        map.put("session", session);
        // login_data therefore holds JSON text that is serialised again inside the context JSON.
        child.put("login_data", new HashmapToJson().toJson(map));
        return  toRequestParams(child);
    }


    /**
     * 创建订单  拼装请求参数
     * @param paymentInfo
     * @return
     */
    public static HashMap<String,Object> toRequestParams(PaymentInfo paymentInfo){
        HashMap<String,Object> child = new HashMap<String,Object>();

        // The "" + prefix turns every value into a string, so a null field is sent as "null";
        // server_name is put without it and stays as returned.
        child.put("openid", ""+ AppConfig.openid);
        child.put("cp_order_id", ""+paymentInfo.getCporderid());
        child.put("order_name", ""+ paymentInfo.getOrdername());
        child.put("amount", ""+paymentInfo.getAmount());
        child.put("role_id", ""+paymentInfo.getRoleid());
        child.put("role_name", ""+paymentInfo.getRolename());
        child.put("level", ""+paymentInfo.getLevel());
        child.put("gender", ""+paymentInfo.getGender());
        child.put("server_no", ""+paymentInfo.getServerno());
        child.put("server_name", paymentInfo.getZoneName());
        child.put("balance", ""+paymentInfo.getBalance());
        child.put("power", ""+paymentInfo.getPower());
        child.put("vip_level", ""+paymentInfo.getViplevel());
        child.put("ext", ""+paymentInfo.getExt());
        return  toRequestParams(child);
    }

    /***
     * 传入child  拼装请求参数中的context参数信息
     * @param child
     * @return
     */
    private static HashMap<String,Object> toRequestParams(HashMap<String,Object> child){
        HashMap<String,Object> map = new HashMap<String,Object>();
        // Token and openid come from AppConfig and are set by a successful login; before that they
        // serialise as "null".
        map.put("access_token", "" + AppConfig.Token);
        // Whole seconds: for example 1700000000123 ms becomes 1700000000.
        map.put("time", "" + System.currentTimeMillis()/1000);
        map.put("context",new HashmapToJson().toJson(child));
        return map;
    }
}
