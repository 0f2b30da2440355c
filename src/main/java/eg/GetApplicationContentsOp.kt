package eg

import j4.AsyncOp

/** Registered with AsyncOpsManager at start-up under its key. */
class GetApplicationContentsOp : AsyncOp()
