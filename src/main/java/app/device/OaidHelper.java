package app.device;

import android.app.Application;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OaidHelper implements IIdentifierListener {
    public static String oaid;
    public static CountDownLatch oaidLatch = new CountDownLatch(1);

    public OaidHelper() {

    }

    public static String getOaid() {
        return oaid;
    }

    public static void init(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MdidSdkHelper.InitSdk(application, true, new OaidHelper());
            try {
                oaidLatch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier != null) {
            oaid = supplier.getOAID();
        }
        oaidLatch.countDown();
    }
}
