/*
 * Holds the three callback interfaces. Each has one success method and one failure method taking
 * an error string; on success ModelDelegate gets a typed list, UniversalDelegate the
 * ServiceResponse, and LoginDelegate nothing.
 */
package com.zentedor.model;

import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

/**
 * Callbacks through which the models and lists hand back their results.
 */
public class ModelDelegates {

    public interface ModelDelegate<T> {
        void ModelLoaded(ArrayList<T> list);

        void ModelLoadFailedWithError(String error);
    }

    public interface UniversalDelegate {
        void CallDidSuccess(ServiceResponse res);

        void CallFailedWithError(String error);
    }

    public interface LoginDelegate {
        void LoginDidSuccess();

        void LoginFailedWithError(String error);
    }
}
