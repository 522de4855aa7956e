package com.alvelia.sdk.utils;

// SKELETON: to be written
public interface USListener {
    void qdServiceCallFunc();
}
