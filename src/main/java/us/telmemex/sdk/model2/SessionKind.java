package us.telmemex.sdk.model2;

public enum SessionKind {
    READY, FALLBACK
}
