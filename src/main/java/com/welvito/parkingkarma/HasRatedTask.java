package com.welvito.parkingkarma;

/**
 * Asks uri[0] whether the device should be asked to rate the app; an answer of 1 asks.
 */
class HasRatedTask extends GetUserDataTask { 

    public HasRatedTask(MainActivity context) {
        super(context);
    } 

    @Override
    protected void onPostExecute(String result) {
        if (result == null) return;
        try {
        	if (Integer.parseInt(result.trim()) == 1) OperationContext.UserHasToRate();
        } catch (NumberFormatException e) {
        }
    }
}
