package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;

/**
 * Overloads differ by header info, by a Map or String body, and by response type. Use
 * ParameterizedTypeReference when T is generic, since a Class cannot carry type arguments.
 */
public interface HttpService {
    /**
     * This doGet names its map "body", while the other Map overload calls it "params".
     */
    public <T> ResponseEntity<T> doGet(String requestId, AthenaBasicHttpRequestHead httpInfo, Map<String, ?> body, Class<T> responseType);
    public <T> ResponseEntity<T> doGet(String requestId, Class<T> responseType) ;
    public <T> ResponseEntity<T> doGet(String requestId, ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doGet(String requestId, AthenaBasicHttpRequestHead otherInfo, Map<String, ?> params,ParameterizedTypeReference<T> responseType) ;
    public <T> ResponseEntity<T> doGet(String requestId, AthenaBasicHttpRequestHead otherInfo, ParameterizedTypeReference<T> responseType) ;
    public <T> ResponseEntity<T> doPost(String requestId, AthenaBasicHttpRequestHead otherInfo, Map<String, ?> params, Class<T> responseType);
    public <T> ResponseEntity<T> doPost(String requestId, AthenaBasicHttpRequestHead otherInfo, String body, Class<T> responseType);
    public <T> ResponseEntity<T> doPost( String requestId,AthenaBasicHttpRequestHead otherInfo, String body,ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doPost(String requestId, AthenaBasicHttpRequestHead otherInfo, Map<String, ?> params, ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doPost(String requestId, AthenaBasicHttpRequestHead otherInfo, ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doPost(String requestId, AthenaBasicHttpRequestHead otherInfo, Class<T> responseType) ;
    /**
     * Only requestId is given, so no header info and no body are supplied.
     */
    public <T> ResponseEntity<T> doPost(String requestId, ParameterizedTypeReference<T> responseType);

}
