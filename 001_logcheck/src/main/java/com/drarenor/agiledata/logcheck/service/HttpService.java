/*
 * Declares typed GET and POST helpers that return Spring ResponseEntity objects. The overloads
 * differ in whether they take an Athena request head, URI variables or a String body payload. They
 * also differ in whether the response type is given as a Class or as a ParameterizedTypeReference.
 */
package com.drarenor.agiledata.logcheck.service;

import com.drarenor.agiledata.logcheck.model.AthenaBasicHttpRequestHead;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;

public interface HttpService {
    /**
     * The uriVariables map only fills the {placeholders} of the url.
     */
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, Class<T> clazz);
    /**
     * Takes only a url, like the last doPost, so no request head or URI variables are passed.
     */
    public <T> ResponseEntity<T> doGet(String url, Class<T> clazz) ;
    /**
     * A ParameterizedTypeReference keeps generic type arguments, such as a List element type,
     * which a Class cannot express.
     */
    public <T> ResponseEntity<T> doGet(String url, ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables,ParameterizedTypeReference<T> responseType) ;
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, ParameterizedTypeReference<T> responseType) ;
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, Class<T> clazz);
    /**
     * Only this overload and the next accept a bodyPayload String; the other doPost overloads take
     * URI variables, just a head, or nothing beyond the url.
     */
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, String bodyPayload, Class<T> clazz);
    public <T> ResponseEntity<T> doPost( String url,AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, String bodyPayload,ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> uriVariables, ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, ParameterizedTypeReference<T> responseType);
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Class<T> clazz) ;
    /**
     * Only the url is given, so no headers and no body are sent.
     */
    public <T> ResponseEntity<T> doPost(String url, ParameterizedTypeReference<T> responseType);

}
