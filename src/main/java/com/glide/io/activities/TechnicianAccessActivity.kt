/*
 * Shows the vehicles the server reports as unavailable and lets a technician lock or unlock each
 * one. onCreate builds the layout and then fetches the list. A successful fetch stores the
 * vehicles, sets which views are visible and runs the plate-number filter. Each edit to the plate
 * field reruns that filter on the stored list without another request. Lock and unlock calls show
 * a progress overlay and report errors only; they do not refetch the list.
 */
package com.glide.io.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.glide.io.adapter.UnavailableVehiclesAdapter
import com.glide.io.databinding.ActivityTechnicianAccessBinding
import com.glide.io.models.booking.Vehicle
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper

class TechnicianAccessActivity : BaseAppCompatActivity() {
    private lateinit var binding: ActivityTechnicianAccessBinding
    /**
     * Last fetched list; it starts empty, so filtering before the first fetch returns at once.
     */
    private var vehicles: List<Vehicle> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first because fetchUnavailableVehicles uses the lateinit binding that setUpUI
        // assigns.
        setUpUI()
        fetchUnavailableVehicles()
    }

    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }

    /**
     * On success this only stops the progress overlay; the list is not fetched again.
     */
    private fun lock(vehicleId: String) {
        binding.progressRelativeLayout.startAnimating()

        ApiService.getInstance(this).lockVehicleForTechnician(
            vehicleId,
            object : ApiService.ApiResult<Void?> {

                override fun success(res: Void?) {
                    binding.progressRelativeLayout.stopAnimating()
                }

                override fun error(error: com.glide.io.models.booking.Error?) {
                    binding.progressRelativeLayout.stopAnimating()
                    ErrorHelper.showErrorMessage(this@TechnicianAccessActivity, error)
                }
            })
    }

    private fun unlock(vehicleId: String) {
        binding.progressRelativeLayout.startAnimating()

        ApiService.getInstance(this).unlockVehicleForTechnician(
            vehicleId,
            object : ApiService.ApiResult<Void?> {

                override fun success(res: Void?) {
                    binding.progressRelativeLayout.stopAnimating()
                }

                override fun error(error: com.glide.io.models.booking.Error?) {
                    binding.progressRelativeLayout.stopAnimating()
                    ErrorHelper.showErrorMessage(this@TechnicianAccessActivity, error)
                }
            })
    }

    private fun fetchUnavailableVehicles() {
        binding.swipeRefreshLayout.isRefreshing = true
        // Clearing the adapter removes the previous rows while the refresh is running.
        binding.recyclerView.adapter = null
        binding.viewNoSearchResults.visibility = View.GONE
        binding.tvTypePlateNumber.visibility = View.GONE

        ApiService.getInstance(this).getUnavailableVehicles(object : ApiService.ApiResult<List<Vehicle>?> {
            override fun success(vehicles: List<Vehicle>?) {
                binding.swipeRefreshLayout.isRefreshing = false
                // A null response is stored as an empty list, so the code below only has to check
                // isEmpty.
                this@TechnicianAccessActivity.vehicles = if (vehicles != null) {
                    ArrayList(vehicles)
                } else {
                    ArrayList()
                }

                // These four blocks show the plate field, its hint and the list only when vehicles
                // exist, and otherwise show the no-results view instead.
                binding.etPlateNumber.visibility = if (this@TechnicianAccessActivity.vehicles.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                binding.tvTypePlateNumber.visibility = if (this@TechnicianAccessActivity.vehicles.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                binding.viewNoSearchResults.visibility = if (this@TechnicianAccessActivity.vehicles.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                binding.recyclerView.visibility = if (this@TechnicianAccessActivity.vehicles.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // Applies any text already in the plate field, so after a pull-to-refresh the
                // earlier filter still holds.
                searchByPlateNumber()
            }

            override fun error(error: com.glide.io.models.booking.Error?) {
                binding.swipeRefreshLayout.isRefreshing = false
                ErrorHelper.showErrorMessage(this@TechnicianAccessActivity, error)
            }
        })
    }

    private fun searchByPlateNumber() {
        if (vehicles.isEmpty()) {
            return
        }

        val query = binding.etPlateNumber.text.toString()
        val filteredVehicles = ArrayList<Vehicle>()

        for (vehicle in vehicles) {
            // The match is on the start of the plate and ignores case. The query "ab" matches
            // "AB123" but not "XAB1", and an empty query matches every vehicle.
            if (vehicle.registrationNumber.startsWith(query, ignoreCase = true)) {
                filteredVehicles.add(vehicle)
            }
        }

        // A new adapter is built on each call, and its listener sends lock and unlock taps to this
        // activity's methods.
        binding.recyclerView.adapter = UnavailableVehiclesAdapter(
            filteredVehicles,
            object : UnavailableVehiclesAdapter.InteractionListener {
                override fun onLock(vehicleId: String) {
                    lock(vehicleId)
                }

                override fun onUnlock(vehicleId: String) {
                    unlock(vehicleId)
                }
            })

        // The early return means vehicles is not empty at this point. The list is shown when there
        // are matches or the query is not empty, so a query with no matches shows an empty list
        // rather than the hint.
        if (!filteredVehicles.isEmpty() || vehicles.isEmpty() || query.isNotEmpty()) {
            binding.recyclerView.visibility = View.VISIBLE
            binding.tvTypePlateNumber.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.tvTypePlateNumber.visibility = View.VISIBLE
        }
    }

    private fun setUpUI() {
        binding = ActivityTechnicianAccessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.visibility = View.VISIBLE
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Pull-to-refresh repeats the whole fetch, including clearing the adapter.
        binding.swipeRefreshLayout.setOnRefreshListener { fetchUnavailableVehicles() }
        binding.etPlateNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Filters on every text change, because matching runs only on the list already in
            // memory.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchByPlateNumber()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The plate field's window token is used because that field is the one that can hold the
        // keyboard.
        imm.hideSoftInputFromWindow(binding.etPlateNumber.windowToken, 0)
    }
}
