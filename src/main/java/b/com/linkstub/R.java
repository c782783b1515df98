package b.com.linkstub;

public final class R {
}
