package com.welvito.parkingkarma;

/**
 * Tells uri[0] whether the device has rated the app (rated=1) or declined (rated=0).
 */
class RateTask extends GetUserDataTask { 

    public RateTask(MainActivity context, boolean bHasRated) {
        super(context);
        m_sParams = "&rated=" + (bHasRated ? "1" : "0");
    } 

    @Override
    protected void onPostExecute(String result) {
    }
}
